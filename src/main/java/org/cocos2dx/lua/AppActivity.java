/*
 * Each lifecycle callback passes the activity to the matching PlatformSDK call, after the
 * framework's own step in every case except onDestroy.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

public class AppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformSDK.initSDK(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlatformSDK.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlatformSDK.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlatformSDK.onStop(this);
	}

	@Override
	protected void onDestroy() {
		// PlatformSDK runs here before super.onDestroy, while the activity is still alive.
		PlatformSDK.onDestroy(this);
		super.onDestroy();
	}
}
