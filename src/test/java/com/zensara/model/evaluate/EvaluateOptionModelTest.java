/*
 * Checks, on bundled data, that EvaluateOptionModel offers a single kbase, ignores an id it does
 * not offer, and stores the chosen count index.
 */
package com.zensara.model.evaluate;

import static org.junit.Assert.assertEquals;

import com.zensara.model.TestApp;
import com.zensara.model.kbase.KbaseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaluateOptionModelTest {
	@Before
	public void setUp() throws Exception {
		TestApp.start();
	}

	@Test
	public void estimateOffersOnlyKbasesWithEstimateBooks() {
		EvaluateOptionModel model = new EvaluateOptionModel();
		assertEquals(1, model.getKbasesString().size());
		assertEquals(KbaseModel.instance().getKbaseName(1), model.getKbasesString().get(0));
		// 5 is not an offered kbase, so the kbiid stays at 1.
		model.setKbaseId(5);
		assertEquals(1, model.getKbiid());
		assertEquals(50, model.getTotalCount());
		model.setTotalCountIndex(3);
		// A new model reads index 3 back as 200, which shows the choice is stored outside the
		// instance.
		assertEquals(200, new EvaluateOptionModel().getTotalCount());
	}
}
