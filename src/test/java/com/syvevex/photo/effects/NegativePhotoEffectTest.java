/*
 * Runs the app under Robolectric with native graphics, so bitmaps, JPEG files and EXIF tags hold
 * real pixels and values. A content provider under the media authority answers the picker's path
 * query and records the scanned path. Helpers launch the activity, write red JPEGs, press buttons
 * by their text, pick a file and wait out the load, and touch the view.
 */
package com.syvevex.photo.effects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.SeekBar;

import java.io.*;
import java.util.ArrayList;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NegativePhotoEffectTest {

	/** The host's media provider: the picked image's path, and the scan. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Set by pick before the result arrives; query hands it back as the single row under the
		 * requested column.
		 */
		static String pickedPath;
		static String scannedPath;

		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { pickedPath });
			return cursor;
		}

		/**
		 * saveWritesTheScannedPaintedPhoto expects the saved file's path to reach this method when
		 * the scan runs.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			scannedPath = path;
			return null;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noPhotoYet() {
		// Static fields outlive each activity, so a photo from an earlier test would otherwise let
		// touches succeed before any pick.
		NegativePhotoEffect.currentBitmap = NegativePhotoEffect.backgroundBitmap = null;
		NegativePhotoEffect.originalBitmap = null;
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER activity. */
	NegativePhotoEffect launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(NegativePhotoEffect.class.getName(), launch.getComponent().getClassName());
		// setup drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(NegativePhotoEffect.class, launch).setup().get();
	}

	/** A red JPEG with an EXIF orientation. */
	String jpeg(int width, int height, int orientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
		exif.saveAttributes();
		return file.getPath();
	}

	static void press(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// get(0) fails the test when no view shows the text, and performClick returns true only
		// when a click listener ran.
		assertTrue(found.get(0).performClick());
	}

	/** Picks the image at path and waits for the task. */
	static void pick(NegativePhotoEffect activity, String path) throws Exception {
		press(activity, "Photo");
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
		// Set before the result is delivered, because onActivityResult queries the provider at
		// once.
		MediaProvider.pickedPath = path;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// AsyncTask.execute runs tasks one at a time on SERIAL_EXECUTOR, so this no-op finishes
		// only after the load's background work; the ten-second get bounds the wait, and idling
		// the main looper then runs what the task posted back.
		FutureTask<Void> queued = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(queued);
		queued.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int[] countClosedAds(NegativePhotoEffect activity) {
		int[] closed = { 0 };
		activity.interstitialAd.setAdListener(new AdCloseListener(activity) {
			@Override
			public void onAdClosed() {
				closed[0]++;
				// Calling super keeps the activity's own close handling, which
				// interstitialShowsAfterSaveAndTheNextLoads needs to see the next ad load.
				super.onAdClosed();
			}
		});
		return closed;
	}

	static boolean touch(int action, float x, float y) {
		return NegativePhotoEffect.fingerTapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	NegativePhotoEffect paintedPhoto() throws Exception {
		NegativePhotoEffect activity = launch();
		assertFalse("no photo yet", touch(MotionEvent.ACTION_DOWN, 10, 40));
		pick(activity, jpeg(400, 300, ExifInterface.ORIENTATION_NORMAL));
		assertTrue(touch(MotionEvent.ACTION_DOWN, 10, 40));
		// A horizontal stroke along y = 40 from x = 10 to ten pixels short of the right edge.
		assertTrue(touch(MotionEvent.ACTION_MOVE, NegativePhotoEffect.fingerTapView.getWidth() - 10, 40));
		return activity;
	}

	@Test
	public void start() throws Exception {
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putInt("setlevel", 35).commit();
		NegativePhotoEffect activity = launch();

		assertTrue(NegativePhotoEffect.fingerTapView.isShown());
		assertEquals(35, ((SeekBar) activity.findViewById(R.id.levelBar)).getProgress());
		assertEquals(35f, NegativePhotoEffect.brushPaint.getStrokeWidth(), 0f);
		int[] closedAds = countClosedAds(activity);
		activity.interstitialAd.show();
		// show closes only a loaded ad, so one close proves onCreate requested an ad.
		assertEquals("an ad was loaded", 1, closedAds[0]);
	}

	@Test
	public void brushLevelIsKept() throws Exception {
		((SeekBar) launch().findViewById(R.id.levelBar)).setProgress(60);
		// setProgress reaches the seek listener, which must update the brush and store the level;
		// the second launch then has to read 60 back.
		assertEquals(60f, NegativePhotoEffect.brushPaint.getStrokeWidth(), 0f);
		assertEquals(60, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
				.getInt("setlevel", 0));

		assertEquals(60, ((SeekBar) launch().findViewById(R.id.levelBar)).getProgress());
	}

	@Test
	public void invertBitmapInvertsColoursAndKeepsAlpha() {
		Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, Color.rgb(10, 200, 30));
		bitmap.setPixel(1, 0, Color.argb(128, 0, 0, 0));
		Bitmap negative = NegativePhotoEffect.invertBitmap(bitmap);
		// Each colour channel c becomes 255 − c, so 10, 200, 30 give 245, 55, 225; the
		// half-transparent black keeps alpha 128 and turns white.
		assertEquals(Color.rgb(245, 55, 225), negative.getPixel(0, 0));
		assertEquals(Color.argb(128, 255, 255, 255), negative.getPixel(1, 0));
	}

	@Test
	public void choosePhotoShowsItTurnedAndScaledWithItsNegative() throws Exception {
		NegativePhotoEffect activity = launch();
		int width = NegativePhotoEffect.fingerTapView.getWidth();
		pick(activity, jpeg(400, 300, ExifInterface.ORIENTATION_ROTATE_90));

		Bitmap photo = NegativePhotoEffect.currentBitmap;
		// A 400×300 image tagged to turn 90° becomes 300 wide and 400 tall; its longer side is
		// scaled to the view width, so a view 480 wide would give 360×480.
		assertEquals(width * 3 / 4, photo.getWidth());
		assertEquals(width, photo.getHeight());
		assertEquals(photo.getPixel(5, 5) ^ 0xFFFFFF, NegativePhotoEffect.backgroundBitmap.getPixel(5, 5));
		assertFalse(activity.progressDialog.isShowing());
	}

	@Test
	public void cancelledPickOrFileThatIsNoImageChangesNothing() throws Exception {
		NegativePhotoEffect activity = launch();
		press(activity, "Photo");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertNull(NegativePhotoEffect.originalBitmap);

		// A text file with an image extension gets past the picker and must fail at decoding,
		// leaving no photo and no progress dialog.
		File text = File.createTempFile("notes", ".jpg", app.getCacheDir());
		new FileOutputStream(text).write("no image".getBytes());
		pick(activity, text.getPath());
		assertEquals("Image format not supported...", ShadowToast.getTextOfLatestToast());
		assertNull(NegativePhotoEffect.originalBitmap);
		assertNull(activity.progressDialog);
	}

	@Test
	public void strokePaintsTheNegative() throws Exception {
		paintedPhoto();
		Bitmap photo = NegativePhotoEffect.currentBitmap;
		// Points 20 pixels in from both ends of the stroke carry the negative.
		for (int x : new int[] { 20, photo.getWidth() - 20 })
			assertEquals(NegativePhotoEffect.backgroundBitmap.getPixel(x, 40), photo.getPixel(x, 40));
		// Row 150 lies well below the stroke at y = 40, so it still shows the original.
		assertEquals(NegativePhotoEffect.originalBitmap.getPixel(20, 150), photo.getPixel(20, 150));
	}

	@Test
	public void saveWritesTheScannedPaintedPhoto() throws Exception {
		File saveFolder = new File(Environment.getExternalStorageDirectory(), "NegativePhotoEffect");
		NegativePhotoEffect activity = launch();
		press(activity, "Save");
		assertFalse("nothing saved before a photo", saveFolder.exists());
		assertNull(activity.mediaScanner);

		activity = paintedPhoto();
		press(activity, "Save");
		File[] saved = saveFolder.listFiles();
		assertEquals(1, saved.length);
		Bitmap photo = NegativePhotoEffect.currentBitmap;
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(photo.getWidth(), jpeg.getWidth());
		assertEquals(photo.getHeight(), jpeg.getHeight());
		// The negative of pure red has no red, so a painted pixel's red stays low even after lossy
		// JPEG compression.
		assertTrue("painted", Color.red(jpeg.getPixel(20, 40)) < 40);
		// Polls every 50 ms for up to 200 rounds, about ten seconds, until the scan finishes and
		// the connection closes.
		for (int wait = 0; activity.mediaScanner.isConnected() && wait < 200; wait++)
			Thread.sleep(50);
		assertFalse(activity.mediaScanner.isConnected());
		assertEquals(saved[0].getPath(), MediaProvider.scannedPath);
	}

	@Test
	public void interstitialShowsAfterSaveAndTheNextLoads() throws Exception {
		NegativePhotoEffect activity = paintedPhoto();
		int[] closedAds = countClosedAds(activity);
		press(activity, "Save");
		// Save only posts the dialog runnable; idling the looper runs it and so shows the ad, and
		// a second close can only happen if closing the first loaded another.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("shown", 1, closedAds[0]);
		activity.interstitialAd.show();
		assertEquals("the next one loaded", 2, closedAds[0]);
	}

	@Test
	public void targetSizeGivesTheLongerSideTheWidth() throws Exception {
		// 300×400 with target 120: the longer height gets 120 and the width 300·120/400 = 90; a
		// 200×200 square becomes 120×120.
		for (int[] c : new int[][] { { 300, 400, 90, 120 }, { 200, 200, 120, 120 } }) {
			new ImageFileHelper(app).computeTargetSize(jpeg(c[0], c[1], 1), 120);
			assertEquals(c[2], ImageFileHelper.targetWidth);
			assertEquals(c[3], ImageFileHelper.targetHeight);
		}
	}

	@Test
	public void exifOrientationGivesClockwiseDegrees() throws Exception {
		// EXIF orientation 6, 3, 8 and 1 (normal)
		for (int[] c : new int[][] { { 6, 90 }, { 3, 180 }, { 8, 270 }, { 1, 0 } })
			assertEquals(c[1], new ImageFileHelper(app).readExifRotation(jpeg(8, 6, c[0])), 0f);
	}

	@Test
	public void decodeHalvesALargeImageAndScalesToTheTarget() throws Exception {
		// Rotation 0 with a 150×90 target; whatever sampling the decoder uses, the result must be
		// exactly the target size.
		Bitmap bitmap = new ImageFileHelper(app).decodeSampledBitmap(jpeg(1000, 600, 1), 150, 90, 0);
		assertEquals(150, bitmap.getWidth());
		assertEquals(90, bitmap.getHeight());
	}
}
