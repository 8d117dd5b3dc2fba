/*
 * Returns the ANDROID_ID secure setting as the device id, read through the context's content
 * resolver.
 */
package com.evvera.byanalysis.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

	/**
	 * 设备编号
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
