/*
 * Robolectric tests, with native graphics so bitmaps are really drawn and scaled, of the device
 * services UrlConnect and UserPictureChanger give the game: network state, MAC address, version
 * and memory figures, byte lengths, vibration, toasts, opening links or other apps, and changing
 * the player's picture. Each test starts the app itself and checks what GameRecord saw or what
 * Robolectric's shadows recorded.
 */
package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import stubs.GameRecord;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceServicesTest {
	@Test
	public void networkStateReachesTheGame() {
		GameAppBase activity = TestApp.start();
		// The connectivity broadcast must pass the current state to the game, true while the
		// shadow still has a network.
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		TestApp.idle();
		assertTrue(GameRecord.has("nativeSetNetWorkState(true)"));
		assertTrue(UrlConnect.isNetworkConnected());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no networks and no active info, the next broadcast must report false.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		TestApp.idle();
		assertTrue(GameRecord.has("nativeSetNetWorkState(false)"));
		assertFalse(UrlConnect.isNetworkConnected());
	}

	@Test
	public void deviceServicesForTheGame() throws Exception {
		GameAppBase activity = TestApp.start();
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		assertEquals("0a:1b:2c:3d:4e:5f", UrlConnect.getMacAddr());
		assertEquals("0a:1b:2c:3d:4e:5f", UrlConnect.getMacAddress());
		// With Wi-Fi off, getAndOpenMacAddress must still return the address and leave Wi-Fi off
		// afterwards.
		wifi.setWifiEnabled(false);
		assertEquals("0a:1b:2c:3d:4e:5f", UrlConnect.getAndOpenMacAddress());
		assertFalse("switched off again", wifi.isWifiEnabled());

		assertEquals("1.0", UrlConnect.getVersion());
		assertEquals("com.fensaria.TexasHoldem", UrlConnect.getPackageName());
		assertEquals(Build.MODEL, UrlConnect.GetModel());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), UrlConnect.GetSystemVersion());
		assertEquals(Build.VERSION.SDK_INT, UrlConnect.GetAndroidSDKVersionWithJava());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3 MB plus 1048575 bytes reads "3", so the figure is whole megabytes rounded down;
		// lowMemory true must make igsLowMemCanUse true.
		memory.availMem = 3 * 1048576L + 1048575L;
		memory.lowMemory = true;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals("3", UrlConnect.readMemUsage());
		assertTrue(UrlConnect.igsLowMemCanUse());

		// Two Chinese characters take 2 bytes each in Big5 and 3 each in UTF-8, giving 4 and 6.
		assertEquals(4, UrlConnect.getByteLength("中文", "big5"));
		assertEquals(6, UrlConnect.getByteLength("中文", "utf-8"));
		assertEquals("測試", UrlConnect.getUTF8FromBig5("測試".getBytes("big5")));
		UrlConnect.SetGameStage(UrlConnect.STAGE_STORE);
		assertEquals(UrlConnect.STAGE_STORE, UrlConnect.m_GameStage);

		UrlConnect.VibrateMobile();
		// VibrateMobile must ask the vibrator for 300 ms.
		assertEquals(300, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		UrlConnect.setToast("已儲值");
		assertEquals("已儲值", ShadowToast.getTextOfLatestToast());

		ShadowActivity shadow = shadowOf(activity);
		// The viewer starts asynchronously, so the test polls for the started activity before
		// reading its data.
		UrlConnect.connectUrl("http://www.game-portal.example/faq.aspx");
		TestApp.waitUntil("the viewer", () -> shadow.peekNextStartedActivity() != null);
		assertEquals(Uri.parse("http://www.game-portal.example/faq.aspx"), shadow.getNextStartedActivity().getData());
	}

	@Test
	public void otherAppsAreLaunchedOrFoundInTheStore() throws Exception {
		GameAppBase activity = TestApp.start();
		ShadowActivity shadow = shadowOf(activity);
		assertFalse(UrlConnect.CheckAppIsInstalled("com.fensaria.other"));
		UrlConnect.openGooglePlay("com.fensaria.other", "player", "key");
		TestApp.waitUntil("the store page", () -> shadow.peekNextStartedActivity() != null);
		assertEquals(Uri.parse("market://details?id=com.fensaria.other"), shadow.getNextStartedActivity().getData());

		PackageInfo other = new PackageInfo();
		other.packageName = "com.fensaria.other";
		shadowOf(activity.getPackageManager()).installPackage(other);
		// A package installed without a launcher activity still sends the player to the store
		// page.
		UrlConnect.openGooglePlay("com.fensaria.other", "player", "key"); // installed, nothing to launch
		TestApp.waitUntil("its store page", () -> shadow.peekNextStartedActivity() != null);
		assertEquals(Uri.parse("market://details?id=com.fensaria.other"), shadow.getNextStartedActivity().getData());
		ComponentName main = new ComponentName("com.fensaria.other", "com.fensaria.other.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Once the package has a MAIN/LAUNCHER activity it counts as installed and is launched
		// with the user name and check key as extras.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		assertTrue(UrlConnect.CheckAppIsInstalled("com.fensaria.other"));
		UrlConnect.openGooglePlay("com.fensaria.other", "player", "key");
		TestApp.waitUntil("the other app", () -> shadow.peekNextStartedActivity() != null);
		Intent launched = shadow.getNextStartedActivity();
		// The launch intent may name the package directly or through its component; either way it
		// must be the other app.
		assertEquals("com.fensaria.other", launched.getPackage() != null ? launched.getPackage() : launched.getComponent().getPackageName());
		assertEquals("player", launched.getStringExtra("userName"));
		assertEquals("key", launched.getStringExtra("checkKey"));
	}

	/**
	 * Builds a fresh menu on each call and counts what the picture changer's listener adds, so the
	 * count follows the current camera list.
	 */
	private static int menuItems(GameAppBase activity) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		UserPictureChanger.GetInstance().menuListener.onCreateContextMenu(menu, null, null);
		return menu.size();
	}

	/** The gallery: the picked picture's file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is queried; each query returns one row whose only
		 * value is this path, under the requested column.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Only queries matter to the tests; the write methods change nothing.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pictureChange() throws Exception {
		GameAppBase activity = TestApp.start();
		View gameView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(activity).setCurrentFocus(gameView); // Robolectric's activity reports only the focus set here
		// Registering the context menu must make the focused game view long-clickable.
		UserPictureChanger.CreateContextMenu();
		assertTrue(gameView.isLongClickable());
		// Without a camera the menu has two items; adding a back camera makes three.
		assertEquals("gallery and clear", 2, menuItems(activity));
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		assertEquals("camera, gallery and clear", 3, menuItems(activity));

		// Item ids 989, 999 and 979 are camera, gallery and clear; the camera and gallery results
		// come back under the same ids as request codes.
		activity.onContextItemSelected(new RoboMenuItem(989));
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(989, camera.requestCode);
		assertEquals("true", camera.intent.getStringExtra("crop"));
		activity.onContextItemSelected(new RoboMenuItem(999));
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
		activity.onContextItemSelected(new RoboMenuItem(979));
		assertTrue(GameRecord.has("ClearTexture()"));

		// A 200x150 photo must reach the game as a 96x96 PNG, while a 96x64 one is sent once at
		// its own size.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888));
		activity.onActivityResult(989, Activity.RESULT_OK, photo);
		assertTrue(GameRecord.calls().toString(), GameRecord.has("PictoTexture(PNG 96x96)"));
		activity.onActivityResult(989, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888)));
		assertEquals("a small picture is sent once, as it is", 1, TestApp.count("PictoTexture(PNG 96x64)"));

		// A 100x300 PNG in the cache dir is the file the Gallery provider points to; picking it
		// must reach the game as 32x96, the height brought to 96 and the width scaled in
		// proportion, 100 * 96 / 300 = 32.
		File file = new File(activity.getCacheDir(), "tall.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registers Gallery under the media authority so the picked content URI resolves to it.
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.path = file.getPath();
		activity.onActivityResult(999, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(GameRecord.calls().toString(), GameRecord.has("PictoTexture(PNG 32x96)"));
	}
}
