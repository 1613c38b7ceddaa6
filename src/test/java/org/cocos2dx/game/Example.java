package org.cocos2dx.game;

import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game's part, run by Robolectric as the Android host: the app starts from the manifest, the
 * game's activity inits the SDK against the SDK server stand-in and logs in, and what comes back to
 * the game's native side is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.SdkNative.class)
public class Example {

	@Test
	public void run() throws Exception {
		Game.sdkServer();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		U8SDK.getInstance().init(activity);
		System.out.println("init:          " + Game.await("0/"));
		System.out.println("server config: " + Game.await("7/"));
		U8SDK.getInstance().callFunction(U8User.FUNC_LOGIN, null);
		System.out.println("login:         " + Game.await("1/"));
	}
}
