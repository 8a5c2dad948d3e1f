package com.alnonia.mobiledissector.util;

public class ConfigManager {

	/** The receiver set by the mobiledissector.server setting, or null for the built-in one. */
	public static String getCustomServer() {
		// This is read from the Java system properties on every call, so a change applies from the
		// next call.
		return System.getProperty("mobiledissector.server");
	}
}
