/*
 * Builds a tree of HashMaps, ArrayLists, Strings, Integers, Doubles and Booleans from SAX
 * callbacks for a plist, and keeps the first top-level dict as the root. startElement opens
 * containers and endElement closes them or turns the buffered text into a value. addValue attaches
 * each value to the innermost open container.
 */
package com.talmedor.ane;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for an Apple plist (dict, key, string, integer, real, true, false, array). The
 * top-level dict's values are looked up by key.
 */
public class MSPlistHandler extends DefaultHandler {

	/**
	 * Stays null until a dict completes at the top level, so valueForKey returns null for every
	 * key before parsing or when the document has no top-level dict.
	 */
	private HashMap<String, Object> mRoot = null;
	// open dicts and arrays, innermost first
	private LinkedList<Object> mStack = new LinkedList<Object>();
	// the key waiting for its value, one per open dict
	private LinkedList<String> mKeys = new LinkedList<String>();
	private StringBuilder mText = new StringBuilder();

	public Object valueForKey(String key) {
		return (mRoot != null) ? mRoot.get(key) : null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing here drops whitespace between tags, so a leaf's text holds only characters that
		// came after its own start tag.
		mText.setLength(0);
		if (qName.equals("dict")) {
			HashMap<String, Object> dict = new HashMap<String, Object>();
			// Attached to its parent before being pushed, so a nested dict lands under the key
			// that was pending in the enclosing dict.
			addValue(dict);
			mStack.push(dict);
			// Each dict gets its own key slot, so an inner dict's keys never overwrite the pending
			// key of its parent.
			mKeys.push("");
		} else if (qName.equals("array")) {
			ArrayList<Object> arr = new ArrayList<Object>();
			addValue(arr);
			mStack.push(arr);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String text = mText.toString().trim();
		mText.setLength(0);
		if (qName.equals("dict")) {
			mStack.pop();
			mKeys.pop();
		} else if (qName.equals("array")) {
			mStack.pop();
		} else if (qName.equals("key")) {
			// Stores the key in the innermost dict's slot; the next leaf or container closed
			// inside that dict is put under it.
			mKeys.set(0, text);
		} else if (qName.equals("string")) {
			addValue(text);
		} else if (qName.equals("integer")) {
			// Integer.valueOf throws NumberFormatException for text such as "3.5" or an empty
			// element, which ends the parse.
			addValue(Integer.valueOf(text));
		} else if (qName.equals("real")) {
			addValue(Double.valueOf(text));
		} else if (qName.equals("true")) {
			addValue(Boolean.TRUE);
		} else if (qName.equals("false")) {
			addValue(Boolean.FALSE);
		}
	}

	@SuppressWarnings("unchecked")
	private void addValue(Object value) {
		if (mStack.isEmpty()) {
			// Only the first top-level dict becomes the root; top-level leaves and arrays are
			// dropped.
			if (mRoot == null && value instanceof HashMap) {
				mRoot = (HashMap<String, Object>) value;
			}
		} else if (mStack.peek() instanceof ArrayList) {
			((ArrayList<Object>) mStack.peek()).add(value);
		} else {
			((HashMap<String, Object>) mStack.peek()).put(mKeys.peek(), value);
		}
	}
}
