/*
 * Builds one square TextView cell per entry of two parallel arrays, labels for the text and
 * drawable ids for the background. Both arrays are indexed by grid position, so drawables must be
 * at least as long as labels.
 */
package com.drarito.test.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Question grid cells: each question's number on its state's drawable. */
public class GridViewAdapter extends BaseAdapter {
	private final Context context;
	private final String[] labels;
	private final Integer[] drawables;

	public GridViewAdapter(Context context, String[] labels, Integer[] drawables) {
		this.context = context;
		this.labels = labels;
		this.drawables = drawables;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView == null ? new TextView(context) : (TextView) convertView;
		// 40 dp in pixels; at a density of 2.0 that is 80 px.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		// Every property is set on each call, because a recycled cell still carries the last
		// position's text and background.
		cell.setMinimumWidth(size);
		cell.setMinimumHeight(size);
		cell.setGravity(Gravity.CENTER);
		cell.setText(labels[position]);
		cell.setBackgroundResource(drawables[position]);
		return cell;
	}
}
