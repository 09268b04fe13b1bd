package com.drarito.test.adapters;

import android.content.Context;

import com.drarito.test.bean.RowItem;

import java.util.List;

/** Set rows: the set's title, and its type on the second line. */
public class TestAdapterType extends TestAdapter {
	public TestAdapterType(Context context, List<RowItem> rowItem) {
		super(context, rowItem);
	}
}
