/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi): the SDK start-up call. The stand-in map has
 * no native engine or key check, so there is nothing to load.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
