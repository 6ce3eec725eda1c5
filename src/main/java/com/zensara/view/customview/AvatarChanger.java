package com.zensara.view.customview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.zensara.pref.Pref;

/**
 * Changes the user's avatar: pick a picture from the album (result 500) or take one with the
 * camera into avatar.jpg on the SD card (501), crop it (502), and keep the cropped picture as
 * the user's header icon, which the avatar block and the settings show.
 */
public class AvatarChanger {
	/**
	 * Width and height of the cropped picture in pixels; the 1:1 aspect keeps it square.
	 */
	private static final int SIZE = 150;
	private Activity mActivity;

	public AvatarChanger(Activity activity) {
		mActivity = activity;
	}

	public void selectPhotoFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, 500);
	}

	public void selectPhotoFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A fixed name, so each camera shot overwrites the previous one.
		File file = new File(Environment.getExternalStorageDirectory(), "avatar.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		mActivity.startActivityForResult(intent, 501);
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", SIZE);
		intent.putExtra("outputY", SIZE);
		// Asks the crop to return the bitmap in the result extras under "data", which setPicToView
		// reads.
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, 502);
	}

	// keeps the cropped picture as <header icon dir><user id>.jpg; null when there is none
	public Bitmap setPicToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras == null) {
			return null;
		}
		Bitmap photo = extras.getParcelable("data");
		if (photo == null) {
			return null;
		}
		// One file per user id, so a new avatar replaces the user's old one.
		File file = new File(Pref.instance().headerIconDir() + Pref.instance().userId() + ".jpg");
		// The header icon folder may not exist yet.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// JPEG at quality 90 of 100. The finally closes the file even if compressing
				// throws.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write gives null, the same as having no picture.
			return null;
		}
		return photo;
	}
}
