package com.drarito.test.interfaces;

/** A second reply receiver, for a screen that waits on two kinds of request. */
public interface ProcessData1 {
	void processData1(String data);
}
