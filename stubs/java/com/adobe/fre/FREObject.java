/* Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre); the AIR runtime hosts the extension and cannot be had here. */
package com.adobe.fre;

/**
 * Wraps a plain Java value, and no call checks the thread or the object's validity, so, unlike the
 * AIR runtime, the declared FREWrongThreadException and FREInvalidObjectException are never
 * thrown.
 */
public class FREObject {
	final Object value;

	FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (value == null || value instanceof String) {
			return (String) value;
		}
		throw new FRETypeMismatchException("not a String: " + value);
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return (int) getAsDouble();
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		throw new FRETypeMismatchException("not a Number: " + value);
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		throw new FRETypeMismatchException("not a Boolean: " + value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
