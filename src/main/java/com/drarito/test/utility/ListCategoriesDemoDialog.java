/*
 * Shows a fixed help text in a dialog whose close button dismisses it. The protected constructor
 * lets subclasses supply their own text.
 */
package com.drarito.test.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drarito.test.R;

/** First-run help for the home screen: a dialog that says how it is used, with a close button. */
public class ListCategoriesDemoDialog extends Dialog {
	public ListCategoriesDemoDialog(Context context) {
		this(context, "Download Tests lists the test sets you can download. Tap a set to download it, then start it."
				+ " Tests on Device lists what you have downloaded; long press a test to delete it.");
	}

	protected ListCategoriesDemoDialog(Context context, String text) {
		super(context);
		// Must come before setContentView, because a window feature can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must hold the demotext and close views, as both are looked up and used at
		// once.
		setContentView(R.layout.demo_dialog);
		((TextView) findViewById(R.id.demotext)).setText(text);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
