package com.fenrivex;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
