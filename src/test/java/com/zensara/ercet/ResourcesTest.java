/*
 * Loads each resource named in R.drawable by reflection under Robolectric: a drawable for most,
 * and for text-color state lists a pressed color distinct from the default. It then checks the
 * field count and two intrinsic widths.
 */
package com.zensara.ercet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void everyDrawableNameLoads() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		int n = 0;
		for (Field f : R.drawable.class.getFields()) {
			// R's fields are static, so the value is read with a null instance.
			int id = f.getInt(null);
			if (f.getName().contains("textcolor_state")) {
				ColorStateList csl = res.getColorStateList(id);
				// The pressed color must differ from the default; 0 is only the fallback when no
				// state matches.
				assertNotEquals(f.getName(), csl.getColorForState(new int[] {android.R.attr.state_pressed}, 0),
						csl.getDefaultColor());
			} else {
				Drawable d = res.getDrawable(id);
				assertTrue(f.getName(), d != null);
			}
			n++;
		}
		// Counts every field, so adding or removing a drawable changes this total.
		assertEquals(738, n);
		// icons and the switch thumb carry their own size
		assertEquals(32, res.getDrawable(R.drawable.icon_home).getIntrinsicWidth());
		assertTrue(res.getDrawable(R.drawable.switch_thumb_day).getIntrinsicWidth() > 0);
	}
}
