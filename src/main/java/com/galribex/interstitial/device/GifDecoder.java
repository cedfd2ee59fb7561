/*
 * Decodes GIF images from an in-memory byte array into Android bitmaps, one image per call.
 * decodeFrame checks the signature and reads the screen descriptor and global color table on its
 * first call, then walks the block stream: extensions are skipped except for the transparency
 * index from a graphic control extension, and each image descriptor leads to LZW decoding of that
 * image into an RGB_565 bitmap. dataPos, the color tables and transparentIndex persist across
 * calls, so the stream is read strictly forward. advance must be called between frames, because
 * decodeFrame returns null once lastFrame has reached targetFrame; clear releases the buffers at
 * the end.
 */
package com.galribex.interstitial.device;

import android.graphics.Bitmap;

/**
 * This class implements the GIF decoding algorithm.
 *
 */
final class GifDecoder {

    /**
     * Row step per interlace pass, added to y after each decoded row: 8, 8, 4, 2.
     */
    private static final int[] INTERLACE_START = {8, 8, 4, 2};

    /**
     * First row of each interlace pass: 0, 4, 2, 1; decodeFrame jumps to it when the previous pass
     * runs past the last row.
     */
    private static final int[] INTERLACE_STEP = {0, 4, 2, 1};

    /**
     * Index of the last image decoded, -1 before the header has been read; decodeFrame uses the
     * negative value to know it must parse the header first.
     */
    private int lastFrame = -1;

    /**
     * Scratch buffer filled by readBytes; 280 slots hold the largest data sub-block of 255 bytes.
     */
    private int[] block = new int[280];

    private byte[] data;

    private int dataLength;

    private int dataPos;

    /**
     * Palette index to make transparent, taken from the latest graphic control extension and kept
     * for later images until another extension sets it to -1.
     */
    private int transparentIndex = -1;

    private int globalTableSize = 0;

    private boolean hasGlobalColorTable = false;

    private int[] globalColorTable = null;

    private int width = 0;

    private int height = 0;

    private int localTableSize = 0;

    private boolean hasLocalColorTable = false;

    private boolean interlaced = false;

    private int[] localColorTable = null;

    /**
     * Bytes of the current LZW data sub-block not yet moved into bitBuffer.
     */
    private int blockRemaining = 0;

    private int blockIndex;

    /**
     * runStart, runLength and lastColor describe the run of equal colors still pending in the
     * current row.
     */
    private int runStart;

    private int runLength;

    private int lastColor;

    /**
     * Bit reservoir for LZW codes, filled one byte at a time above the bits already held; bitCount
     * says how many low bits are valid. Both are reset at the start of each image.
     */
    private long bitBuffer;

    private int bitCount = 0;

    /**
     * Set once the sub-block sequence ends; the next code that needs more bits then comes back as
     * -1.
     */
    private boolean endOfData;

    /**
     * Frame index that decodeFrame should return next; advance raises it.
     */
    private int targetFrame = 0;

    /**
     * Holds the given array itself and starts reading at its first byte; a null array throws
     * NullPointerException at data.length.
     */
    public GifDecoder(byte[] data) {
        this.data = data;
        this.dataLength = this.data.length;
        this.dataPos = 0;
    }

    /**
     * Copies count bytes into block[0..count-1] as unsigned values 0 to 255, so byte -1 becomes
     * 255, and advances dataPos. It reads only when dataPos + count is below dataLength; otherwise
     * it returns false and leaves dataPos unchanged.
     */
    private boolean readBytes(int count) {
        if (this.dataPos + count < this.dataLength) {
            for (int i = 0; i < count; i++) {
                int j = this.data[(this.dataPos + i)];
                if (j < 0) {
                    j += 256;
                }
                this.block[i] = j;
            }
            this.dataPos += count;
            return true;
        }
        return false;
    }

    /**
     * True only when every bit of flag is set in value, e.g. hasFlag(0x91, 128) is true.
     */
    private static final boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    /**
     * Reads size RGB triples into opaque ARGB entries and stores the table as global or local only
     * after all entries are read; a short read returns false and leaves the field as it was.
     * Example: bytes 255, 0, 0 become 0xFFFF0000.
     */
    private boolean readColorTable(int size, boolean global) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            if (!readBytes(3)) {
                return false;
            }
            table[i] = (0xFF000000 | this.block[0] << 16 | this.block[1] << 8 | this.block[2]);
        }
        if (global) {
            this.globalColorTable = table;
        } else {
            this.localColorTable = table;
        }
        return true;
    }

    /**
     * Reads one sub-block: a length byte, then that many bytes, which overwrite block from index
     * 0. Returns the length, 0 for the terminating empty block, or -1 when either read fails.
     */
    private int readBlockSize() {
        int i = -1;
        if (readBytes(1)) {
            int j = this.block[0];
            if (j == 0 || readBytes(j)) {
                i = j;
            }
        }
        return i;
    }

    public final Bitmap decodeFrame() {
        // A call with targetFrame not past lastFrame returns null at once without reading, so each
        // frame after the first needs one advance call first.
        if (this.targetFrame > this.lastFrame) {
            if (this.lastFrame < 0) {
                // "GIF87a" or "GIF89a" signature
                if (!(readBytes(6) && this.block[0] == 71 && this.block[1] == 73 && this.block[2] == 70
                        && this.block[3] == 56 && (this.block[4] == 55 || this.block[4] == 57)
                        && this.block[5] == 97)) {
                    return null;
                }
                int headerOk;
                // Of the seven-byte screen descriptor only the packed byte at index 4 is used: its
                // top bit marks a global table and its low three bits give the size. Example:
                // packed 0xF7 gives 2 << 7 = 256 entries.
                if (!readBytes(7)) {
                    headerOk = 0;
                } else {
                    headerOk = 1;
                    int packed = this.block[4];
                    this.globalTableSize = (2 << (packed & 0x7));
                    this.hasGlobalColorTable = hasFlag(packed, 128);
                    this.globalColorTable = null;
                    if ((this.hasGlobalColorTable) && (!readColorTable(this.globalTableSize, true))) {
                        headerOk = 0;
                    }
                }
                if (headerOk == 0) {
                    return null;
                }
            }
            // Scans blocks by their introducer byte: 59 ends the stream with null, 33 starts an
            // extension, 44 starts an image, and any other byte is passed over.
            while (readBytes(1)) {
                int j = this.block[0];
                if (j == 59) {
                    return null;
                }
                if (j == 33) {
                    boolean extensionOk = false;
                    if (readBytes(1)) {
                        extensionOk = true;
                        // a graphic control extension whose size can't be read ends the extension at once
                        boolean skipSubBlocks = true;
                        switch (this.block[0]) {
                            // After the size byte is consumed, the extension data sits in block:
                            // bit 0 of block[0] says whether block[3] holds a transparency index.
                            case 249:
                                int size = readBlockSize();
                                if (size < 0) {
                                    skipSubBlocks = false;
                                } else {
                                    if ((this.block[0] & 0x1) != 0) {
                                        this.transparentIndex = this.block[3];
                                    } else {
                                        this.transparentIndex = -1;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // The remaining sub-blocks are read and dropped until the empty terminator
                        // or a failed read.
                        if (skipSubBlocks) {
                            while (readBlockSize() > 0) {
                            }
                        }
                    }
                    if (!extensionOk) {
                        return null;
                    }
                } else if (j == 44) {
                    int descriptorOk;
                    // Width and height are little-endian pairs at indexes 4-5 and 6-7, e.g. 0x40,
                    // 0x01 gives 320; the packed byte carries the local table flag 128, the
                    // interlace flag 64 and the table size in its low three bits.
                    if (!readBytes(9)) {
                        descriptorOk = 0;
                    } else {
                        descriptorOk = 1;
                        this.width = (this.block[4] | this.block[5] << 8);
                        this.height = (this.block[6] | this.block[7] << 8);
                        int packed = this.block[8];
                        this.hasLocalColorTable = hasFlag(packed, 128);
                        this.localTableSize = (2 << (packed & 0x7));
                        this.interlaced = hasFlag(packed, 64);
                        this.localColorTable = null;
                        if ((this.hasLocalColorTable) && (!readColorTable(this.localTableSize, false))) {
                            descriptorOk = 0;
                        }
                    }
                    if (descriptorOk == 0) {
                        return null;
                    }
                    int w = this.width;
                    int h = this.height;
                    int pass = 0;
                    // Tables for up to 4096 codes: bufi holds each code's last pixel index and fc
                    // its prefix code; stack collects a decoded string in reverse so popping
                    // yields pixels in order.
                    int[] fc = new int[4096];
                    int[] bufi = new int[4096];
                    int[] stack = new int[8192];
                    Bitmap bmp;
                    if (readBytes(1)) {
                        // First byte of image data, the LZW minimum code size. A value of 12 or
                        // more, no palette, a non-positive size, a pixel count above
                        // Integer.MAX_VALUE or a failed allocation ends the call with null.
                        int root = this.block[0];
                        int[] pixTable = this.globalColorTable;
                        if (this.hasLocalColorTable) {
                            pixTable = this.localColorTable;
                        }
                        if (root >= 12 || pixTable == null || w <= 0 || h <= 0
                                || (long) w * h > Integer.MAX_VALUE) {
                            return null;
                        }
                        int[] pixels;
                        try {
                            pixels = new int[this.width * this.height];
                        } catch (OutOfMemoryError e) {
                            return null;
                        }
                        // The transparent entry is overwritten with 16777215 (0x00FFFFFF, zero
                        // alpha) in the table array itself rather than in a copy.
                        if (this.transparentIndex >= 0 && this.transparentIndex < pixTable.length) {
                            pixTable[this.transparentIndex] = 16777215;
                        }
                        // Example with root 2: clear code 4, end code 5, first free slot 6, and
                        // codes start 3 bits wide.
                        int clearCode = 1 << root;
                        int cc = 1 + clearCode;
                        int codeSize = root + 1;
                        int available = clearCode + 2;
                        int iz = -1;
                        int oc = -1;
                        int iy = 0;
                        while (iy < clearCode) {
                            bufi[iy] = iy;
                            iy++;
                        }
                        // Bit reader state starts fresh for each image; blockRemaining 0 makes the
                        // first fetch read a sub-block.
                        int stackTop = 0;
                        this.bitCount = 0;
                        this.blockRemaining = 0;
                        this.bitBuffer = 0L;
                        this.endOfData = false;
                        this.blockIndex = -1;
                        // y is the bitmap row being written, while row only counts decoded rows;
                        // the two differ when the image is interlaced.
                        int y = 0;
                        decode: {
                            for (int row = 0; row < h; row++) {
                                int x = 0;
                                while (x < w) {
                                    // A new code is decoded only after every pixel of the previous
                                    // string has been popped from the stack.
                                    if (stackTop == 0) {
                                        int code;
                                        while (true) {
                                            // Bytes are added above the valid bits until at least
                                            // codeSize bits are held; each code is then taken from
                                            // the low end.
                                            if (this.bitCount < codeSize) {
                                                if (this.endOfData) {
                                                    code = -1;
                                                    break;
                                                }
                                                if (this.blockRemaining == 0) {
                                                    this.blockRemaining = readBlockSize();
                                                    this.blockIndex = 0;
                                                    if (this.blockRemaining <= 0) {
                                                        // no more data blocks: take the bits still buffered
                                                        this.endOfData = true;
                                                        code = (int) this.bitBuffer & (1 << codeSize) - 1;
                                                        this.bitBuffer >>= codeSize;
                                                        this.bitCount -= codeSize;
                                                        break;
                                                    }
                                                }
                                                this.bitBuffer += (long) (this.block[this.blockIndex] << this.bitCount);
                                                this.blockIndex += 1;
                                                this.bitCount += 8;
                                                this.blockRemaining -= 1;
                                                continue;
                                            }
                                            // Example: with codeSize 3 and low bits ...101110, the
                                            // code is binary 110 = 6 and the buffer shifts right
                                            // by 3.
                                            code = (int) this.bitBuffer & (1 << codeSize) - 1;
                                            this.bitBuffer >>= codeSize;
                                            this.bitCount -= codeSize;
                                            break;
                                        }
                                        // A code of -1, the end code, or one beyond the next free
                                        // slot stops decoding; the bitmap is built from the pixels
                                        // written so far, with the rest left zero.
                                        if (code < 0) {
                                            bmp = Bitmap.createBitmap(pixels, this.width, this.height, Bitmap.Config.RGB_565);
                                            break decode;
                                        } else if (code > available || code == cc) {
                                            bmp = Bitmap.createBitmap(pixels, this.width, this.height, Bitmap.Config.RGB_565);
                                            break decode;
                                        } else {
                                            // A clear code resets the width and the next free
                                            // slot; slots above it are overwritten as the table
                                            // refills.
                                            if (code == clearCode) {
                                                codeSize = root + 1;
                                                available = clearCode + 2;
                                                oc = -1;
                                                continue;
                                            } else {
                                                // The first code after a clear is a literal pixel
                                                // index: it is pushed directly and becomes both the
                                                // previous code and the last first pixel.
                                                if (oc == -1) {
                                                    stack[stackTop] = bufi[code];
                                                    stackTop++;
                                                    iz = code;
                                                    oc = code;
                                                    continue;
                                                } else {
                                                    int ii = code;
                                                    int oti = stackTop;
                                                    // A code equal to the next free slot is not yet in
                                                    // the table; its string is the previous string
                                                    // followed by that string's first pixel, so iz is
                                                    // pushed first and decoding continues from the
                                                    // previous code.
                                                    if (code == available) {
                                                        stack[oti] = iz;
                                                        oti++;
                                                        ii = oc;
                                                    }
                                                    // Follows prefix links, pushing each code's last
                                                    // pixel, until a root code is reached, whose index
                                                    // becomes iz, the first pixel of this string.
                                                    while (ii > clearCode) {
                                                        stack[oti] = bufi[ii];
                                                        ii = fc[ii];
                                                        oti++;
                                                    }
                                                    iz = bufi[ii];
                                                    // A full table of 4096 entries ends decoding with
                                                    // the pixels written so far.
                                                    if (available >= 4096) {
                                                        bmp = Bitmap.createBitmap(pixels, this.width, this.height, Bitmap.Config.RGB_565);
                                                        break decode;
                                                    }
                                                    stack[oti] = iz;
                                                    stackTop = oti + 1;
                                                    // The new entry is the previous string plus this
                                                    // string's first pixel.
                                                    fc[available] = oc;
                                                    bufi[available] = iz;
                                                    available++;
                                                    // The width grows by one bit when the next free slot
                                                    // no longer fits, up to 12 bits: with root 2 it
                                                    // becomes 4 once available reaches 8.
                                                    if (((available >= 1 << codeSize ? 1 : 0) & (available < 4096 ? 1 : 0)) != 0) {
                                                        codeSize++;
                                                    }
                                                    oc = code;
                                                }
                                            }
                                        }
                                    }
                                    stackTop--;
                                    int pixel = stack[stackTop];
                                    // A palette index outside the table ends decoding with the
                                    // pixels written so far.
                                    if (pixel < 0 || pixel >= pixTable.length) {
                                        bmp = Bitmap.createBitmap(pixels, this.width, this.height, Bitmap.Config.RGB_565);
                                        break decode;
                                    }
                                    // pixels of the same color are written as runs
                                    if (x == 0) {
                                        // At row start a new run opens at x 0; a row one pixel
                                        // wide is written directly.
                                        this.runLength = 0;
                                        this.lastColor = pixTable[pixel];
                                        this.runStart = 0;
                                        if (x == w - 1) {
                                            pixels[(this.width * y + x)] = pixTable[pixel];
                                        }
                                    } else if (this.lastColor != pixTable[pixel]) {
                                        for (int ix = this.runStart; ix <= this.runStart + this.runLength; ix++) {
                                            pixels[(y * this.width + ix)] = this.lastColor;
                                        }
                                        this.runLength = 0;
                                        this.lastColor = pixTable[pixel];
                                        this.runStart = x;
                                        if (x == w - 1) {
                                            pixels[(this.width * y + x)] = pixTable[pixel];
                                        }
                                    } else {
                                        this.runLength += 1;
                                        // On the last column the open run, including this pixel,
                                        // is written out, so every row ends fully written.
                                        if (x == w - 1) {
                                            for (int ix = this.runStart; ix <= this.runStart + this.runLength; ix++) {
                                                pixels[(y * this.width + ix)] = this.lastColor;
                                            }
                                        }
                                    }
                                    x++;
                                }
                                // Interlaced rows come in four passes; with h 10 the order is 0,
                                // 8, 4, 2, 6, 1, 3, 5, 7, 9, and running past the last pass ends
                                // decoding.
                                if (this.interlaced != false) {
                                    y += INTERLACE_START[pass];
                                    while (y >= h) {
                                        pass++;
                                        if (pass <= 3) {
                                            y = INTERLACE_STEP[pass];
                                        } else {
                                            bmp = Bitmap.createBitmap(pixels, this.width, this.height, Bitmap.Config.RGB_565);
                                            break decode;
                                        }
                                    }
                                } else {
                                    y++;
                                }
                            }
                            // Reached after all h rows of a non-interlaced image.
                            bmp = Bitmap.createBitmap(pixels, this.width, this.height, Bitmap.Config.RGB_565);
                        }
                    } else {
                        // With no code size byte left the image yields a null bitmap, yet it still
                        // counts as a decoded frame.
                        bmp = null;
                    }
                    // Images before targetFrame are decoded and dropped, and the scan continues
                    // with the next block.
                    this.lastFrame += 1;
                    if (this.lastFrame >= this.targetFrame) {
                        return bmp;
                    }
                }
            }
            // Running out of bytes before an image or the end marker also returns null.
            return null;
        }
        return null;
    }

    /**
     * Lets the next decodeFrame call return the following image.
     */
    public final void advance() {
        this.targetFrame++;
    }

    /**
     * True when at least 16 unread bytes remain after dataPos.
     */
    public final boolean hasEnoughData() {
        return this.dataLength - this.dataPos >= 16;
    }

    /**
     * Drops the byte array, scratch buffer and palettes so they can be reclaimed; decodeFrame
     * needs them, so call this last.
     */
    public final void clear() {
        this.data = null;
        this.block = null;
        this.globalColorTable = null;
        this.localColorTable = null;
    }
}
