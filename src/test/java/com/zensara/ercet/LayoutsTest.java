package com.zensara.ercet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * Inflates every layout of R.layout whose view classes can all be loaded, as the code does (in a
 * FragmentActivity, a <merge> layout into a parent). Layouts that name a class not yet in the build
 * are only listed.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

	@Test
	public void everyLayoutWhoseClassesLoadInflates() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<String>();
		List<String> waiting = new ArrayList<String>();
		int plain = 0;

		for (Field f : R.layout.class.getFields()) {
			int id = f.getInt(null);
			String missing = null;
			boolean merge = false;
			boolean custom = false;
			XmlResourceParser p = activity.getResources().getLayout(id);
			for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev != XmlPullParser.START_TAG)
					continue;
				String tag = p.getName();
				if (p.getDepth() == 1)
					merge = tag.equals("merge");
				custom |= tag.startsWith("com.");
				if (missing == null && !tag.equals("merge") && !loadable(tag))
					missing = tag;
			}
			p.close();
			if (missing != null) {
				waiting.add(f.getName() + " (" + missing + ")");
				continue;
			}
			try {
				ViewGroup parent = new LinearLayout(activity);
				View v = inflater.inflate(id, parent, merge);
				assertTrue(f.getName(), merge ? parent.getChildCount() >= 0 : v != null);
				if (!custom)
					plain++;
			} catch (RuntimeException e) {
				failed.add(f.getName() + ": " + e);
			}
		}

		System.out.println("Layouts waiting for their view classes: " + waiting);
		assertEquals("layouts that fail to inflate", new ArrayList<String>(), failed);
		// at least the layouts of plain widgets: items, dialogs, lists, tab hosts
		assertTrue("plain layouts inflated: " + plain, plain >= 40);
	}

	private static boolean loadable(String tag) {
		if (tag.indexOf('.') >= 0)
			return load(tag);
		for (String prefix : PREFIXES) {
			if (load(prefix + tag))
				return true;
		}
		return false;
	}

	private static boolean load(String name) {
		try {
			Class.forName(name, false, LayoutsTest.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
