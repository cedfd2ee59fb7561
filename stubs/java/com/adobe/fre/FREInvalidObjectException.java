/* Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre); the AIR runtime hosts the extension and cannot be had here. */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
	public FREInvalidObjectException(String message) {
		super(message);
	}
}
