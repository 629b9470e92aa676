/*
 * Loads an image file as a bitmap scaled to a requested size and turned by its EXIF orientation,
 * and saves a bitmap as a time-stamped JPEG under external storage. Loading runs readExifRotation,
 * then computeTargetSize, which writes the static target fields, then decodeSampledBitmap, which
 * is handed those fields. Because the sizes and rotation are static, all instances share them.
 */
package com.syvevex.photo.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Helper class to load images from the filesystem and save them back. Uses
 * downsampling to avoid OOM exceptions.
 */
public class ImageFileHelper {

	/**
	 * Set by computeTargetSize, with the longer side equal to the requested width.
	 */
	protected static int targetWidth;
	protected static int targetHeight;
	protected static float rotation;
	protected Context context;

	ImageFileHelper(Context context) {
		this.context = context;
	}

	/**
	 * Maps the EXIF orientation tag to degrees; mirrored orientations, a missing tag and an
	 * unreadable file all give 0.
	 */
	protected float readExifRotation(String imagePath) {
		float rotation;

		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90F;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180F;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270F;
				break;
			default:
				rotation = 0F;
			}
		} catch (IOException ioe) {
			rotation = 0F;
		}
		return rotation;
	}

	protected Bitmap loadScaledBitmap(String bitmapPath, int targetWidth) {
		if (bitmapPath == null)
			return null;

		rotation = readExifRotation(bitmapPath);

		// Must run before decoding, since the static fields it sets are passed straight to
		// decodeSampledBitmap.
		computeTargetSize(bitmapPath, targetWidth);

		return decodeSampledBitmap(bitmapPath, ImageFileHelper.targetWidth,
				ImageFileHelper.targetHeight, rotation);
	}

	protected Bitmap decodeSampledBitmap(String bitmapPath, int targetWidth,
			int targetHeight, float rotation) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(bitmapPath);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			int width = options.outWidth;
			int height = options.outHeight;
			int inSampleSize = 1;

			// Halves while the halved width still exceeds the target, so the sampled image stays
			// at least targetWidth wide. Example: 4000 wide with target 900 halves to 2000 and
			// 1000, stops before 500, giving inSampleSize 4.
			while ((width / 2) > targetWidth) {
				width /= 2;
				height /= 2;
				inSampleSize *= 2;
			}

			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inSampleSize = inSampleSize;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The stream is reopened because the bounds-only decode consumed it.
			fis = new FileInputStream(bitmapPath);
			Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(fis, null,
					options);
			fis.close();
			// Undecodable file
			if (sampledSrcBitmap == null) {
				Toast.makeText(this.context, "Image format not supported...", Toast.LENGTH_SHORT).show();
				return null;
			}

			// Resize
			Matrix matrix = new Matrix();
			// Scales the computed sampled size to the exact target, then rotates, with filtering
			// on. Example: 1000x500 to 900x450 scales each axis by 0.9.
			matrix.postScale((float) targetWidth / width,
					(float) targetHeight / height);
			matrix.postRotate(rotation);
			return Bitmap.createBitmap(sampledSrcBitmap, 0, 0,
					sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(),
					matrix, true);
        }catch (IOException e)
        {
			// Reached when the file can't be opened or read, giving null as for an undecodable
			// file.
			Toast.makeText(this.context, "Image format not supported...", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

    /**
     * Returns the absolute path written, or null if any step throws, since the exception is
     * swallowed. dir is appended directly to the storage root, so it needs its own leading slash.
     */
    protected String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        Calendar c = Calendar.getInstance();
        String path = null;

        try {
            String root = Environment.getExternalStorageDirectory().toString();
            String myDir = root + dir;
            Toast.makeText(this.context, "saving to::"+myDir, Toast.LENGTH_SHORT).show();
            File myDirFile = new File(myDir);
            if (!myDirFile.isDirectory()) {
                myDirFile.mkdirs();
            }

            // Calendar months are zero-based, hence the +1; parts are not zero-padded.
            String _path =
                    myDir
                            + "/"
                            + fileName
                            + c.get(Calendar.YEAR)
                            + ""
                            + (c.get(Calendar.MONTH) + 1)
                            + c.get(Calendar.DAY_OF_MONTH) + "_"
                            + c.get(Calendar.HOUR_OF_DAY) + "." + c.get(Calendar.MINUTE)
                            + "." + c.get(Calendar.SECOND) + "." + c.get(Calendar.MILLISECOND)
                            + ".jpg";

            File file = new File(_path);
            FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            path = file.getAbsolutePath();
        } catch (Exception e) {
        }

        return path;
    }

	/**
	 * Only bounds are decoded. Example with targetWidth 900: a 4000x2000 file (ratio 2) gives
	 * 900x450, and a 2000x4000 file (ratio 0.5) gives 450x900.
	 */
	protected void computeTargetSize(String bitmapPath, float targetWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bitmapPath, options);
		float ratio = (float) options.outWidth / (float) options.outHeight;
		if (ratio > 1) {
			ImageFileHelper.targetWidth = (int) targetWidth;
			ImageFileHelper.targetHeight = (int) (targetWidth / ratio);
		} else {
			ImageFileHelper.targetWidth = (int) (targetWidth * ratio);
			ImageFileHelper.targetHeight = (int) targetWidth;
		}
	}
}
