package org.cocos2dx.lua;

import static org.cocos2dx.lua.PlatformSDKTest.role;

import android.app.AlertDialog;

import com.piu4.xzhc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import playerauth.PlayerAuthServer;

// The start: plays the Lua layer's part against the playerauth stand-in and prints what reaches Lua
// and the SDK. Run it with `mvn -B test -Dtest=LuaLayerExample`; a plain `mvn test` leaves it out.
@RunWith(RobolectricTestRunner.class)
public class LuaLayerExample {
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();
		PlayerAuthServer server = new PlayerAuthServer(activity.getString(R.string.userlogin_url));
		try {
			PlatformSDKTest.login(activity, "player1");
			PlatformSDKTest.await(() -> PlatformSDKTest.lua().contains("onLogin|"));
			PlatformSDK.submitExtendData(activity, role("createrole", "hero", 1, "z1"));
			PlatformSDK.submitExtendData(activity, role("entergame", "hero", 1, "z1"));
			PlatformSDK.submitExtendData(activity, role("levelchange", "hero", 2, "z1"));
			PlatformSDK.payForVcoin(activity, "order-1", 6);
			PlatformSDK.showExit(activity, true);
			PlatformSDKTest.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
			PlatformSDK.logoutSDK(activity);
			controller.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}
}
