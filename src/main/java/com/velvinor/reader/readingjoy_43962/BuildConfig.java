package com.velvinor.reader.readingjoy_43962;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
