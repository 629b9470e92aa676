/*
 * Runs the screen where a picked photo is painted with its own negative. onCreate sets up a round
 * stroke brush, restores its width from preferences and loads an interstitial. A pick copies the
 * scaled image into a mutable bitmap behind drawCanvas and starts ImageLoadTask. Static fields
 * carry the bitmaps, canvas and brush to FingerTapView, which reads them on every touch and draw.
 * Saving writes currentBitmap, scans the file and posts the interstitial.
 */
package com.syvevex.photo.effects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Where a finger moves over the photo, it turns into its negative. */
public class NegativePhotoEffect extends Activity {

	static final int PICK_IMAGE = 1;

	/**
	 * Shared with FingerTapView; these stay null until a photo has loaded, and touches are ignored
	 * while backgroundBitmap is null.
	 */
	static Bitmap originalBitmap;
	static Bitmap currentBitmap;
	static Bitmap backgroundBitmap;
	static Canvas drawCanvas;
	static FingerTapView fingerTapView;
	static Paint brushPaint;
	static int brushLevel;

	Bitmap negativeBitmap;
	Bitmap paperBitmap;
	ProgressDialog progressDialog;
	MediaScannerConnection mediaScanner;
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		fingerTapView = (FingerTapView) findViewById(R.id.fingerTapView);

		brushPaint = new Paint();
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);

		// Width 20 until the level bar has stored another value under this key.
		brushLevel = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("setlevel", 20);
		brushPaint.setStrokeWidth(brushLevel);
		SeekBar levelBar = (SeekBar) findViewById(R.id.levelBar);
		levelBar.setProgress(brushLevel);
		levelBar.setOnSeekBarChangeListener(new LevelSeekListener(this));

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdListener(new AdCloseListener(this));
		loadInterstitialAd();
	}

	void loadInterstitialAd() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void choosePhoto(View view) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns RESULT_CANCELED and may carry no Intent, so nothing is loaded.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null)
			return;

		Cursor cursor = getContentResolver().query(data.getData(),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();

		// On null the helper has shown its toast and the current photo stays.
		Bitmap bitmap = new ImageFileHelper(this).loadScaledBitmap(path, fingerTapView.getWidth());
		if (bitmap == null)
			return;
		originalBitmap = bitmap;
		// Canvas needs a mutable bitmap, so strokes go into a mutable ARGB_8888 copy rather than
		// the decoded image.
		paperBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
		drawCanvas = new Canvas(paperBitmap);
		new ImageLoadTask(this).execute();
	}

	/** Save button: saves and scans the painted photo, then shows the interstitial. */
	public void savePhoto(View view) {
		if (currentBitmap == null)
			return;
		String path = new ImageFileHelper(this).saveBitmap(currentBitmap, "/NegativePhotoEffect",
				"negative_");
		mediaScanner = new MediaScannerConnection(this, new MediaScanClient(this, path));
		mediaScanner.connect();
		// Posting lets the save click return before the dialog runnable runs on the main thread.
		new Handler().post(new ShowDialogRunnable(this));
	}

	/** Returns a new bitmap with the red, green and blue of every pixel inverted, alpha kept. */
	static Bitmap invertBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel, row after row with a stride of width.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] ^= 0x00FFFFFF;
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
