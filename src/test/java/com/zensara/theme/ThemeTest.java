/*
 * Checks that Theme.stylizeView recolours a view tree according to each view's tag, and that
 * ErImageView shows the drawable for the current mode and switches it when the mode changes. The
 * @Before method resets the Theme singleton to default day, so one test's mode is not carried into
 * the next.
 */
package com.zensara.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.ercet.Switch;
import com.zensara.pref.Pref;
import com.zensara.widget.ErImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
	private Activity m_activity;

	@Before
	public void start() {
		m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		Pref.instance().setContext(m_activity.getApplicationContext());
		Theme.instance().setCurrentTheme(Theme.THEME_DEFAULT, Theme.MODE_DAY);
	}

	private static TextView text(Activity a, String tag) {
		TextView tv = new TextView(a);
		tv.setTag(tag);
		// Magenta marks the colour that any restyling should replace.
		tv.setTextColor(Color.MAGENTA);
		return tv;
	}

	@Test
	public void stylizeViewColoursEachViewByItsTag() {
		Theme.instance().setCurrentTheme(Theme.THEME_GREEN, Theme.MODE_NIGHT);
		LinearLayout root = new LinearLayout(m_activity);
		TextView title = text(m_activity, "titleText");
		TextView plain = text(m_activity, null);
		TextView kept = text(m_activity, "notheme");
		root.addView(title);
		root.addView(plain);
		root.addView(kept);
		// No assertion is made on the Switch; the test only fails if stylizeView throws while
		// passing over it.
		root.addView(new Switch(m_activity));

		Theme.stylizeView(root);
		Theme.Data data = Theme.instance().getData();
		// a colour theme titles in its own colour; untagged text takes the content colour
		assertEquals(data.themeColor, title.getCurrentTextColor());
		assertEquals(data.contentTextColor, plain.getCurrentTextColor());
		// The "notheme" tag keeps the view's own colour.
		assertEquals(Color.MAGENTA, kept.getCurrentTextColor());
	}

	@Test
	public void erImageViewShowsTheImageOfTheModeAndFollowsAChange() {
		ErImageView v = new ErImageView(m_activity);
		m_activity.setContentView(v);
		v.setImageResource(R.drawable.icon_sync, R.drawable.icon_sync_night);
		// Day mode from @Before selects the first of the two drawables.
		assertEquals(R.drawable.icon_sync, shadowOf(v.getDrawable()).getCreatedFromResId());

		Theme.instance().setCurrentTheme(Theme.THEME_DEFAULT, Theme.MODE_NIGHT);
		// Nothing is called on the view after the mode change, so the view itself has to follow
		// setCurrentTheme.
		assertEquals(R.drawable.icon_sync_night, shadowOf(v.getDrawable()).getCreatedFromResId());
	}
}
