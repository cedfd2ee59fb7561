/* Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre); the AIR runtime hosts the extension and cannot be had here. */
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
