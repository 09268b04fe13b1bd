package com.drarito.test.interfaces;

/** A tab page that reloads its list when it is shown. */
public interface OnRefreshListener {
	void onRefresh();
}
