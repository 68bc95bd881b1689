/*
 * Gets one picture into a fixed cache file and uploads a smaller copy. openActionPickerDialog
 * starts either the camera, which writes straight into the file, or a content picker. The hosting
 * activity must forward its onActivityResult here; for a pick, that copies the chosen content into
 * the same file, and either kind of result sets the taken flag. uploadDownsampledPicture then
 * decodes a given path at a power-of-two sample size, writes a JPEG to the app cache and hands it
 * to AmazonS3Uploader. Decode and write failures go to the listener.
 */
package com.solveren.walk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.solveren.android.common.aws.AmazonS3Uploader;
import com.solveren.walk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo or pick one into one local file, and uploads a smaller copy of it.
 */
public class PictureController {

	/**
	 * The activity must pass these codes through unchanged to onActivityResult so camera and
	 * picker results can be told apart.
	 */
	private static final int REQUEST_TAKE_PICTURE = 2001;
	private static final int REQUEST_PICK_PICTURE = 2002;

	/**
	 * The longest side of the uploaded picture stays at or below this many pixels.
	 */
	private static final int MAX_UPLOAD_SIZE = 320;

	private final Activity activity;
	private final File file;
	/**
	 * Becomes true only on an OK result. A cancelled result leaves the value it had.
	 */
	private boolean pictureTaken = false;

	public PictureController(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		// The file name is fixed, so the camera's result still finds it after the activity is
		// created again.
		file = new File(activity.getExternalCacheDir(), "picture.jpeg");
	}

	public void openActionPickerDialog() {
		new AlertDialog.Builder(activity).setItems(R.array.picture_actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 of picture_actions starts the camera; any other item opens the picker.
				if (which == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full-size photo to the file itself, so the result
					// needs no data from its intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri());
					activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
					activity.startActivityForResult(intent, REQUEST_PICK_PICTURE);
				}
			}
		}).show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Results with other request codes are ignored.
		if (requestCode == REQUEST_TAKE_PICTURE) {
			pictureTaken = true;
		} else if (requestCode == REQUEST_PICK_PICTURE) {
			try {
				// Copies the picked content over the local file, so both paths end with the
				// picture at getFilePath.
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				// Stops at the first read that returns 0 or -1.
				for (int read; (read = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
				// An IOException skips this line, so the flag keeps its old value.
				pictureTaken = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean hasPictureBeenTaken() {
		return pictureTaken;
	}

	public String getFilePath() {
		return file.getAbsolutePath();
	}

	public Uri getFileUri() {
		return Uri.fromFile(file);
	}

	/**
	 * Halves the picture until it fits MAX_UPLOAD_SIZE, saves it as a JPEG and uploads that to
	 * remotePath.
	 */
	public void uploadDownsampledPicture(String remotePath, String localPath, Context context,
			AmazonS3Uploader.OnAmazonS3FileUploadedListener listener) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, options);
		options.inSampleSize = 1;
		// Example: 2000 × 1500 tests 2000/1, 2000/2 and 2000/4 = 500, all over 320, then 2000/8 =
		// 250, so inSampleSize ends at 8 and the bitmap is about 250 × 188.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_UPLOAD_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
		// If the file cannot be decoded, outWidth and outHeight are -1, the loop ends at once, and
		// this second decode returns null.
		if (bitmap == null) {
			listener.OnAmazonS3FileUploadFail("Not a picture: " + localPath);
			return;
		}
		// Uses a fixed name in the internal cache, so each upload overwrites the previous copy.
		File downsampled = new File(context.getCacheDir(), "upload.jpeg");
		try {
			OutputStream out = new FileOutputStream(downsampled);
			// Uses JPEG quality 90 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			listener.OnAmazonS3FileUploadFail(e.toString());
			return;
		}
		new AmazonS3Uploader(downsampled.getAbsolutePath(), remotePath, "image/jpeg", listener).upload();
	}
}
