/*
 * Tests ImageTrimmer, which crops a picture around its middle to the shape of a target cell,
 * scales it to the cell's size and writes it out. Jobs finish asynchronously, and observers get a
 * notice for each one with its record id, sub id and success. The first test checks the output
 * size, the failure notice for a missing source and cropRect's arithmetic. The second test shows
 * an ImageFrame cell for a linked record changing which child is visible once the trimmer reports
 * a thumbnail made under the linked id.
 */
package com.zensara.controller.iamgetrimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.database.krecord.Krecord;
import com.zensara.model.TestApp;
import com.zensara.pref.Pref;
import com.zensara.view.question.ImageFrame;
import com.zensara.view.question.PictureInfoParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class ImageTrimmerTest {
	@Test
	public void aPictureIsCutToTheCellShapeAndScaledDown() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File src = new File(dir, "full.jpg");
		// A 400 × 200 source, twice as wide as it is high, so the crop must drop both sides.
		Bitmap full = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(src);
		full.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The thumbs folder does not exist yet; the decode below still finds the file trimImage
		// wrote there.
		final File dst = new File(dir, "thumbs/small.jpg");

		final List<ImageTrimmerNotifyData> got = new ArrayList<ImageTrimmerNotifyData>();
		ImageTrimmer.instance().addObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				got.add((ImageTrimmerNotifyData) data);
			}
		});
		ImageTrimmer.instance().trimImage(src.getPath(), dst.getPath(), 60, 60, "kr1", 2);
		// A source that does not exist still produces a notice, marked as failed.
		ImageTrimmer.instance().trimImage(new File(dir, "none.jpg").getPath(), dst.getPath(), 60, 60, "kr2", 0);
		// Notices come back in the order the jobs were asked for.
		TestApp.waitFor(() -> got.size() == 2);

		assertEquals("kr1", got.get(0).krid);
		assertEquals(2, got.get(0).subId);
		assertTrue(got.get(0).success);
		assertFalse(got.get(1).success);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reads only the size of the output, without decoding its pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dst.getPath(), o);
		assertEquals(60, o.outWidth);
		assertEquals(60, o.outHeight);

		// the middle part of the picture with the cell's shape
		assertEquals(new Rect(100, 0, 300, 200), ImageTrimmer.cropRect(400, 200, 60, 60));
		// A 60 × 30 cell is 2:1, so a 100 × 100 picture keeps a 100 × 50 strip starting at y =
		// (100 − 50) / 2 = 25.
		assertEquals(new Rect(0, 25, 100, 75), ImageTrimmer.cropRect(100, 100, 60, 30));
	}

	@Test
	public void aLinkedRecordShowsItsThumbnailOnceTrimmed() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Pref.instance().setContext(activity.getApplicationContext());
		Krecord k = new Krecord();
		k.krid = "5a0000000000000000000001";
		k.bkid = "5a00000000000000000000b1";
		k.linkid = "5a0000000000000000000002";
		k.linkBkid = "5a00000000000000000000b2";
		k.answer = "";
		k.notes1 = "1,2";
		// Full-size pictures for sub ids 1 and 2 are saved under the linked book and linked id,
		// not under the record's own ids.
		for (int subId = 1; subId <= 2; subId++) {
			File full = new File(PictureInfoParser.imgPathFromId(k.linkBkid, k.linkid, subId, true));
			full.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(full);
			Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		ImageFrame frame = new ImageFrame(activity, false, false);
		frame.setImgList(k, Arrays.asList(1, 2), 0);
		final ViewGroup cell = (ViewGroup) ((ViewGroup) frame.getThumbnailList().getChildAt(0)).getChildAt(0);
		// Before trimming, the cell shows its second child.
		assertEquals(View.VISIBLE, cell.getChildAt(1).getVisibility());

		// the frame trims a linked record's pictures under its linked id
		ImageTrimmer.instance().trimImage(PictureInfoParser.imgPathFromId(k.linkBkid, k.linkid, 1, true),
				PictureInfoParser.imgPathFromId(k.linkBkid, k.linkid, 1, false), 60, 60, k.linkid, 1);
		// Once the trim of sub id 1 is reported under linkid, the frame hides the second child and
		// shows the first.
		TestApp.waitFor(() -> cell.getChildAt(1).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, cell.getChildAt(0).getVisibility());
		frame.release();
	}
}
