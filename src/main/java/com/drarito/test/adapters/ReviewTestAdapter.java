package com.drarito.test.adapters;

import android.content.Context;

/** The review screen's question grid: the same cells as the exam's. */
public class ReviewTestAdapter extends GridViewAdapter {
	public ReviewTestAdapter(Context context, String[] labels, Integer[] drawables) {
		super(context, labels, drawables);
	}
}
