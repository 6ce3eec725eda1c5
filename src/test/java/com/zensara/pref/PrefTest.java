/*
 * Checks that Pref, given the application context without TestApp.start, holds the bundled
 * preferences and per-key preference data, and that checkNewVersion with an unchanged version
 * leaves a value the user changed alone.
 */
package com.zensara.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {
	@Test
	public void firstStartWritesTheBundledPreferences() {
		Context context = RuntimeEnvironment.getApplication();
		Pref pref = Pref.instance();
		pref.setContext(context);

		assertEquals("3.0", pref.prefVersion());
		assertEquals("http://127.0.0.1:8770/", pref.serverDomain());
		assertEquals("ercet", pref.getString("app_key", ""));
		assertEquals(Pref.DB_NEED_UPDATE_ALL, pref.updateDb());
		assertTrue(pref.hasFeature("dict"));
		assertEquals("词书", pref.getAppTitleName());
		// Preference data is looked up by key and field: "bkid1" has a value and a kbiid.
		assertEquals("000000000000000000000b01", pref.getPrefData("bkid1", "value"));
		assertEquals("1", pref.getPrefData("bkid1", "kbiid"));

		// the same version again is not applied over a user's change
		pref.setUpdateDb(Pref.DB_UPDATED);
		// checkNewVersion gives false because the version is unchanged, so DB_UPDATED is kept.
		assertFalse(pref.checkNewVersion());
		assertEquals(Pref.DB_UPDATED, pref.updateDb());
	}
}
