/*
 * Recolours each row built by TestAdapter. The second line's text is parsed as the row's colour,
 * so the list shows each theme on its own colour.
 */
package com.drarito.test.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarito.test.R;

import com.drarito.test.bean.RowItem;

import java.util.List;

/** Theme rows: a colour's name and value, in white on that colour. */
public class ThemeAdapter extends TestAdapter {
	public ThemeAdapter(Context context, List<RowItem> rowItem) {
		super(context, rowItem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Runs after super.getView on every call, so recycled rows are recoloured too; a value
		// Color.parseColor cannot read, such as "teal", throws IllegalArgumentException.
		v.setBackgroundColor(Color.parseColor(rowItem.get(position).getDatecreated()));
		((TextView) v.findViewById(R.id.firstLine)).setTextColor(Color.WHITE);
		((TextView) v.findViewById(R.id.secondLine)).setTextColor(Color.WHITE);
		return v;
	}
}
