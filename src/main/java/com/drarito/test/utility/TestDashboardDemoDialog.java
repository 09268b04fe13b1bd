/*
 * Reuses the help dialog with the exam screen's instructions.
 */
package com.drarito.test.utility;

import android.content.Context;

/** First-run help for the exam screen. */
public class TestDashboardDemoDialog extends ListCategoriesDemoDialog {
	public TestDashboardDemoDialog(Context context) {
		super(context, "Swipe left for the next question and right for the previous one. Choose an answer with A to E,"
				+ " tick Mark for review to come back later. Questions shows the grid, Sections limits the questions"
				+ " to a section, and End Test shows your result.");
	}
}
