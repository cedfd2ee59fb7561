/* Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre); the AIR runtime hosts the extension and cannot be had here. */
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject {
	private final List<FREObject> items;

	public FREArray(List<FREObject> items) {
		super(items);
		this.items = items;
	}

	public static FREArray newArray(int length) throws FREWrongThreadException {
		List<FREObject> items = new ArrayList<FREObject>();
		for (int i = 0; i < length; i++) {
			items.add(new FREObject(null));
		}
		return new FREArray(items);
	}

	public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
		return items.size();
	}

	public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
		return items.get((int) index);
	}

	public void setObjectAt(long index, FREObject value) throws FREInvalidObjectException, FREWrongThreadException {
		items.set((int) index, value);
	}
}
