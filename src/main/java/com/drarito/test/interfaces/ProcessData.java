package com.drarito.test.interfaces;

/** Receives the body of a server reply on the UI thread. */
public interface ProcessData {
	void processData(String data);
}
