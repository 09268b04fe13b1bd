package com.drarito.test.bean;

/** A list row: its title and its second line (a date, a count or a type). */
public class RowItem {
	private final String category, datecreated;

	public RowItem(String category, String datecreated) {
		this.category = category;
		this.datecreated = datecreated;
	}

	public String getCategory() { return category; }
	public String getDatecreated() { return datecreated; }
}
