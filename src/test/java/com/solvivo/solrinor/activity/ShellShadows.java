/*
 * A Robolectric shadow that answers false for every intent, so child activities started through
 * LocalActivityManager launch under the test runner. Tests opt in with @Config(shadows =
 * ShellShadows.class).
 */
package com.solvivo.solrinor.activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.Context;
import android.content.Intent;

/**
 * 测试用:ActivityGroup/TabActivity 经 LocalActivityManager 启动子界面时,SDK 35 先问这是不是 SDK 沙箱的界面,
 * Robolectric 的包管理器答不了这个问题(getSdkSandboxPackageName 未实现)。应用的界面都不是沙箱界面。
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShellShadows {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
