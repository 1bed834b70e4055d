package com.pelrilor;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
