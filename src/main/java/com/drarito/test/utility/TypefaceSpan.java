/*
 * Loads a font from the app's assets once per span and applies it to the text it covers.
 */
package com.drarito.test.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Sets the typeface loaded from assets/fonts/&lt;font&gt;. */
public class TypefaceSpan extends MetricAffectingSpan {
	private final Typeface typeface;

	public TypefaceSpan(Context context, String font) {
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(typeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(typeface);
	}
}
