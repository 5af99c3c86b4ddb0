/*
 * Helpers for the Lua layer's platform code. They read and write strings in the engine's shared
 * preference file, and build a random install id that is kept there. They also show and hide one
 * progress indicator, held in a static field, and show a two-button alert.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import java.util.UUID;

public class YileUtil {
	// The engine's preference file, so values saved by the Lua layer are read here too.
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";
	/**
	 * Holds the latest dialog from showActivityIndicator. A second show overwrites this reference,
	 * so hideActivityIndicator dismisses only the newest one.
	 */
	private static ProgressDialog mIndicator = null;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringForKey(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void setStringForKey(Context context, String key, String value) {
		// commit writes before it returns, so a read right after this call sees the value.
		prefs(context).edit().putString(key, value).commit();
	}

	// Made once and kept, so every call gives the same id.
	public static String getUUID(Context context) {
		String uuid = getStringForKey(context, "uuid", null);
		// Only a missing key makes a new id. A value already stored under "uuid" by any code is
		// returned as it is.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			setStringForKey(context, "uuid", uuid);
		}
		return uuid;
	}

	public static void showActivityIndicator(Activity activity, String message) {
		// Indeterminate and not cancelable, so the back key does not close it and only
		// hideActivityIndicator does.
		mIndicator = ProgressDialog.show(activity, null, message, true, false);
	}

	public static void hideActivityIndicator(Activity activity) {
		if (mIndicator != null) {
			mIndicator.dismiss();
			// Clearing the field makes a second hide do nothing.
			mIndicator = null;
		}
	}

	// Both buttons close the dialog and then call their listener with the button's view.
	public static void showMyAlert(Activity activity, String title, String message,
			String okText, final View.OnClickListener okListener,
			String cancelText, final View.OnClickListener cancelListener) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any button other than BUTTON_POSITIVE goes to cancelListener. The listener for
				// the pressed button must be non-null, or onClick throws NullPointerException.
				View button = ((AlertDialog) dialog).getButton(which);
				(which == DialogInterface.BUTTON_POSITIVE ? okListener : cancelListener).onClick(button);
			}
		};
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(okText, click).setNegativeButton(cancelText, click).show();
	}
}
