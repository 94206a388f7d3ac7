package com.sytedor.iris;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
