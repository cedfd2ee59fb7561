/* Stand-in for the Domob ad SDK (an ad service that cannot be had here); see adnetworks.StandInScreen. */
package cn.domob.android.ads;

public class DomobAdManager {
	public enum ErrorCode {
		NO_FILL
	}
}
