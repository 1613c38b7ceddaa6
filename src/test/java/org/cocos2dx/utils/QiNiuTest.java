/*
 * Tests QiNiu uploads against a local UploadServer, with the shadowed QiNiuUpdateCallback queuing
 * "uploadId/ret msg" strings in Game.received. Before each test the upload manager is pointed at
 * that server and a key holding a token with an hour-long deadline is built. An upload then either
 * stores its bytes on the server, reported with ret 0 and msg as the key of those bytes in
 * server.files, or fails with a negative ret and a short message.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.game.Game;
import org.cocos2dx.game.GameActivity;
import org.cocos2dx.server.UploadServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.UploadNative.class)
public class QiNiuTest {

	/**
	 * Leading bytes that startsWith compares to tell which format an upload was encoded in.
	 */
	private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
	private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8};
	/**
	 * Static, so one server serves every test of the class.
	 */
	private static UploadServer server;
	private GameActivity activity;
	private String key;

	@Before
	public void start() throws Exception {
		if (server == null) {
			server = new UploadServer();
		}
		com.qiniu.android.collect.Config.isRecord = false;
		com.qiniu.android.collect.Config.isUpload = false;
		// QiNiu's static upload manager is replaced with one whose fixed zone is the local
		// server's address.
		QiNiu._uploadManager = new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[] {server.address()})).build());
		String policy = "{\"scope\":\"photos\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
		// The token has three colon-separated parts with the URL-safe Base64 policy last; its
		// deadline is in seconds, one hour from now.
		key = "{\"qiniuToken\":\"ak:sign:" + Base64.encodeToString(policy.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + "\"}";
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** The bytes the server keeps for the upload that succeeded with uploadId. */
	private static byte[] uploaded(int uploadId) throws Exception {
		String done = Game.await(uploadId + "/");
		assertTrue(done, done.startsWith(uploadId + "/0 "));
		// The text after the first space is the message, used as the key of the stored bytes.
		return server.files.get(done.substring(done.indexOf(' ') + 1));
	}

	private static boolean startsWith(byte[] data, byte[] magic) {
		// copyOf pads short data with zeros, so data shorter than the magic fails the check
		// instead of throwing.
		return Arrays.equals(Arrays.copyOf(data, magic.length), magic);
	}

	@Test
	public void aFileIsUploadedImagesRecompressed() throws Exception {
		File text = new File(activity.getCacheDir(), "save.dat");
		Files.write(text.toPath(), "level 12".getBytes());
		QiNiu.startUploadImageFile(1, key, QiNiu.UPLOAD_OP_TYPE_FILE, text.getPath());
		assertArrayEquals("level 12".getBytes(), uploaded(1));

		File image = Game.image(new File(activity.getCacheDir(), "face.jpeg"), 40, 30);
		QiNiu.startUploadImageFile(2, key, QiNiu.UPLOAD_OP_TYPE_FILE, image.getPath());
		// The file holds PNG data under a .jpeg name yet arrives as JPEG, so image files are
		// re-encoded rather than sent as they are.
		assertTrue(startsWith(uploaded(2), JPEG));

		QiNiu.startUploadImageFile(3, key, QiNiu.UPLOAD_OP_TYPE_FILE, new File(activity.getCacheDir(), "none.dat").getPath());
		// A file that doesn't exist ends with ret -2.
		assertEquals("3/-2 error", Game.await("3/"));
	}

	@Test
	public void uploadOptionsSetTheImageFormatAndSize() throws Exception {
		File image = Game.image(new File(activity.getCacheDir(), "face.jpg"), 40, 30);
		// PNG ignores the quality, so a size limit it can't meet ends at the lowest quality
		QiNiu.setUploadOptions(1, 50, 20, 15, 1);
		QiNiu.setUploadOptions(1, 50, 20, 15, 7);
		try {
			QiNiu.startUploadImageFile(4, key, QiNiu.UPLOAD_OP_TYPE_FILE, image.getPath());
			byte[] data = uploaded(4);
			assertTrue(startsWith(data, PNG));
			// The 40 by 30 image arrives 20 wide, within the 20 by 15 passed above.
			assertEquals(20, BitmapFactory.decodeByteArray(data, 0, data.length).getWidth());
		} finally {
			// The options are static, so they are put back even when an assertion fails.
			QiNiu.setUploadOptions(1024 * 1024, 50, 1136, 640, 0);
		}
	}

	@Test
	public void theCamerasPhotoIsUploaded() throws Exception {
		QiNiu.startUploadImageFile(5, key, QiNiu.UPLOAD_OP_TYPE_TAKE_PHOTO, null);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written after the capture intent starts and before the result arrives, at
		// the place the upload then reads it from.
		Game.image(new File(Environment.getExternalStorageDirectory(), "com.u8.sdk/tmpphoto.png"), 40, 30);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(startsWith(uploaded(5), JPEG));
	}

	@Test
	public void aGalleryPickIsUploadedOneUploadAtATime() throws Exception {
		File image = Game.image(new File(activity.getCacheDir(), "pick.png"), 40, 30);
		QiNiu.startUploadImageFile(6, key, QiNiu.UPLOAD_OP_TYPE_LOCAL_PHOTO, null);
		QiNiu.startUploadImageFile(7, key, QiNiu.UPLOAD_OP_TYPE_FILE, image.getPath());
		// While upload 6 waits for its pick, a second start is refused at once with -1, and upload
		// 6 still completes after it.
		assertEquals("7/-1 wait a moment", Game.await("7/"));
		Game.pick(activity, image.getPath());
		assertTrue(startsWith(uploaded(6), JPEG));

		QiNiu.startUploadImageFile(8, key, QiNiu.UPLOAD_OP_TYPE_LOCAL_PHOTO, null);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("8/-3 cancel", Game.await("8/"));
	}

	@Test
	public void theScreenIsCapturedAndUploaded() throws Exception {
		QiNiu.startUploadImageFile(9, key, QiNiu.UPLOAD_OP_TYPE_LOCAL_CAPTURESCREEN, null);
		assertTrue(startsWith(uploaded(9), JPEG));
	}

	@Test
	public void aKeyWithoutTokenJsonIsRefused() throws Exception {
		QiNiu.startUploadImageFile(10, "qiniuToken", QiNiu.UPLOAD_OP_TYPE_FILE, "save.dat");
		// A key that isn't JSON, or JSON without qiniuToken, ends with -4 before the file name
		// matters.
		assertEquals("10/-4 json error", Game.await("10/"));
		QiNiu.startUploadImageFile(11, "{}", QiNiu.UPLOAD_OP_TYPE_FILE, "save.dat");
		assertEquals("11/-4 json error", Game.await("11/"));
	}
}
