package com.solvivo.solrinor;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
