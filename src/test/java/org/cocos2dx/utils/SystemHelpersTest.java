/*
 * Checks SystemTool and SystemUtils side by side against the GameActivity built before each test.
 * Before each test a sticky battery broadcast with level 57 of 100 and a charging status is sent,
 * and the battery getters of both classes read it back. Brightness shows where the two classes
 * differ: SystemTool works on the 0 to 255 system scale, SystemUtils on window values from 0 to 1.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.MediaStore;

import java.io.File;

import org.cocos2dx.game.Game;
import org.cocos2dx.game.GameActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class SystemHelpersTest {

	private GameActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
	}

	@Test
	public void vibrationRepeatsUntilStopped() {
		ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
		SystemTool.startVibrate();
		// The repeat index 2 makes the vibration loop from the third pattern element until
		// stopVibrate cancels it.
		assertArrayEquals(new long[] {100, 400, 100, 400}, vibrator.getPattern());
		assertEquals(2, vibrator.getRepeat());
		assertTrue(vibrator.isVibrating());
		SystemTool.stopVibrate();
		assertFalse(vibrator.isVibrating());

		SystemUtils.startVibrate();
		assertEquals(2, vibrator.getRepeat());
		assertTrue(vibrator.isVibrating());
		SystemUtils.stopVibrate();
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void textIsCopiedToTheClipboard() {
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		SystemTool.copyToClipboard("gift code 1");
		assertEquals("gift code 1", clipboard.getPrimaryClip().getItemAt(0).getText());
		SystemUtils.copyToClipboard("gift code 2");
		assertEquals("gift code 2", clipboard.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void batteryLevelAndStatusComeFromTheBatteryBroadcast() {
		// 57 / 100 gives 0.57.
		assertEquals(0.57f, SystemTool.getBatteryQuantity(), 1e-6);
		assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, SystemTool.getBatteryStauts());
		assertEquals(0.57f, SystemUtils.getBatteryQuantity(), 1e-6);
		assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, SystemUtils.getBatteryStauts());

		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		// Without level, scale or status extras the level is 0 and the status unknown.
		assertEquals(0f, SystemTool.getBatteryQuantity(), 0);
		assertEquals(BatteryManager.BATTERY_STATUS_UNKNOWN, SystemTool.getBatteryStauts());
		assertEquals(0f, SystemUtils.getBatteryQuantity(), 0);
		assertEquals(BatteryManager.BATTERY_STATUS_UNKNOWN, SystemUtils.getBatteryStauts());
	}

	@Test
	public void brightnessFollowsEachClassesScale() {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		// 51 on the 0 to 255 scale is 0.2; setting 102 gives the window 0.4.
		assertEquals(0.2f, SystemTool.getScreenBrightness(), 1e-6);
		SystemTool.setScreenBrightness(102);
		assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
		SystemTool.setScreenBrightness(0);
		// 0 is raised to 1 before dividing, giving 1/255, while -1 passes through as -1, the
		// window's value for following the system setting.
		assertEquals(1 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
		SystemTool.setScreenBrightness(-1);
		assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0);

		SystemUtils.setScreenBrightness(0.5f);
		assertEquals(0.5f, SystemUtils.getScreenBrightness(), 0);
		SystemUtils.setScreenBrightness(1.5f);
		// Values above 1 are capped at 1; -1 is kept as it is.
		assertEquals(1f, SystemUtils.getScreenBrightness(), 0);
		SystemUtils.setScreenBrightness(-1);
		assertEquals(-1f, SystemUtils.getScreenBrightness(), 0);
	}

	@Test
	public void aPickedPhotoIsSavedAsTmpPng() throws Exception {
		String picked = Game.image(new File(activity.getCacheDir(), "shot.jpg"), 8, 6).getPath();
		File saved = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/tmpimage/tmp.png");
		SystemTool.localPhoto(0);
		// localPhoto starts a pick on the external images URI, and the picked image is saved as
		// tmp.png under the writable path, still 8 pixels wide.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity).peekNextStartedActivityForResult().intent.getData());
		Game.pick(activity, picked);
		assertEquals(8, BitmapFactory.decodeFile(saved.getPath()).getWidth());

		// The file is removed first so its presence proves that SystemUtils saved it.
		saved.delete();
		SystemUtils.localPhoto(0);
		Game.pick(activity, picked);
		assertTrue(saved.exists());

		// an item with no readable file leaves no picture
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		saved.delete();
		SystemTool.localPhoto(0);
		Game.pick(activity, null);
		SystemUtils.localPhoto(0);
		Game.pick(activity, null);
		assertFalse(saved.exists());
	}

	@Test
	public void theExpansionFileIsNamedAfterVersionAndPackage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage without the obb folder gives an empty path.
		assertEquals("", SystemUtils.getAPKExpansionZipFilePath());
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.u8.sdk");
		obb.mkdirs();
		assertEquals(1, SystemUtils.getVersionCode(activity));
		// The name is main., the version code 1, then the package name, with .obb at the end.
		assertEquals(obb.getPath() + "/main.1.com.u8.sdk.obb", SystemUtils.getAPKExpansionZipFilePath());
	}
}
