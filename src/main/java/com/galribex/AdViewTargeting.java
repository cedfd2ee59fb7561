package com.galribex;

/**
 * Global settings of the banner SDK: test mode and how often the config is fetched.
 */
public class AdViewTargeting {

	public enum RunMode {
		NORMAL, TEST
	}

	public enum UpdateMode {
		DEFAULT, EVERYTIME
	}

	/**
	 * Static, so one setting covers every banner in the process. AdViewLayout reads it when it is
	 * built.
	 */
	private static RunMode runMode = RunMode.NORMAL;
	private static UpdateMode updateMode = UpdateMode.DEFAULT;

	public static RunMode getRunMode() {
		return runMode;
	}

	public static void setRunMode(RunMode mode) {
		runMode = mode;
	}

	public static void setUpdateMode(UpdateMode mode) {
		updateMode = mode;
	}
}
