/*
 * Saves and reads single values in the private SharedPreferences file "abs_data". The typed put or
 * get call is chosen from the simple class name of the value being saved or of the default being
 * passed. clearAll removes every key in that file.
 */
package com.alrolio.tftc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
	public static void save(Context ctx, String key, Object value) {
		// A null value is ignored and nothing is written.
		if (value == null) {
			return;
		}

		String type = value.getClass().getSimpleName();

		SharedPreferences sp = ctx.getSharedPreferences("abs_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A type outside these five, such as Double, matches no branch, so the commit below runs
		// with nothing to write.
		if ("String".equals(type)) {
			editor.putString(key, (String) value);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) value);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) value);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) value);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) value);
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public static Object load(Context ctx, String key, Object defaultValue) {
		Object object = defaultValue;
		// The type comes from the default, so defaultValue must not be null. For example,
		// load(ctx, "n", 0) takes the Integer branch and calls getInt. SharedPreferences throws
		// ClassCastException if the key was stored under another type.
		String type = defaultValue.getClass().getSimpleName();

		SharedPreferences sp = ctx.getSharedPreferences("abs_data", Context.MODE_PRIVATE);

		if ("String".equals(type)) {
			object = sp.getString(key, (String) defaultValue);
		} else if ("Integer".equals(type)) {
			object = sp.getInt(key, (Integer) defaultValue);
		} else if ("Boolean".equals(type)) {
			object = sp.getBoolean(key, (Boolean) defaultValue);
		} else if ("Float".equals(type)) {
			object = sp.getFloat(key, (Float) defaultValue);
		} else if ("Long".equals(type)) {
			object = sp.getLong(key, (Long) defaultValue);
		}
		// For an unsupported default type the default is returned unchanged.
		return object;
	}
	
	public static void clearAll(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences("abs_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
