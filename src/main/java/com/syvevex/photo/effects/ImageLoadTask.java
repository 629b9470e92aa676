/*
 * Builds the inverted bitmap off the main thread behind a non-cancelable progress dialog, then
 * publishes it through NegativePhotoEffect's fields. onPreExecute shows the dialog, doInBackground
 * recycles any previous negativeBitmap and inverts the static originalBitmap, and onPostExecute
 * sets the current and background bitmaps, draws onto drawCanvas, invalidates fingerTapView and
 * dismisses the dialog.
 */
package com.syvevex.photo.effects;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/** Builds the negative bitmap in a background thread */
class ImageLoadTask extends AsyncTask<Void, Void, Void> {

	final NegativePhotoEffect effect;

	ImageLoadTask(NegativePhotoEffect photoEffect) {
		effect = photoEffect;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			synchronized (this) {
				// Negative loading....
				if (effect.negativeBitmap != null)
					if (!effect.negativeBitmap.isRecycled()) {
						effect.negativeBitmap.recycle();
						effect.negativeBitmap=null;
					}
				
				effect.negativeBitmap = NegativePhotoEffect
						.invertBitmap(NegativePhotoEffect.originalBitmap);
			}
		} catch (Exception e) {
			// onPostExecute still runs after a failure, so backgroundBitmap may then be null.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		NegativePhotoEffect.currentBitmap = effect.paperBitmap;
		NegativePhotoEffect.backgroundBitmap =effect.negativeBitmap;

		NegativePhotoEffect.drawCanvas.drawBitmap(
				NegativePhotoEffect.currentBitmap, 0, 0, null);

		NegativePhotoEffect.fingerTapView.invalidate();

		// hide progress dialog
		effect.progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		effect.progressDialog = ProgressDialog.show(effect, "Please wait...",
				"Loading ...", false, false);
		effect.progressDialog.show();
	}
}
