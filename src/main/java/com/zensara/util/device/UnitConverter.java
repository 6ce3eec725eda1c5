package com.zensara.util.device;

import android.content.Context;

/**
 * Converts density-independent and scaled pixels to pixels of the context's display.
 */
public class UnitConverter {
	public static int dip2px(Context ctx, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5
		// px.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context ctx, float sp) {
		return (int) (sp * ctx.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
