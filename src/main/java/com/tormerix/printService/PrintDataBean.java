/*
 * The two constructors limit data to a String or a Bitmap, but getData returns Object, so readers
 * must test which of the two it holds.
 */
package com.tormerix.printService;

import android.graphics.Bitmap;

/**
 * One queued item of a mode 1 job: a String or a Bitmap with the params it was added with.
 */
public class PrintDataBean {
	private Object data;
	private PrintParams params;

	public PrintDataBean(String data, PrintParams params) {
		this.data = data;
		this.params = params;
	}

	public PrintDataBean(Bitmap data, PrintParams params) {
		this.data = data;
		this.params = params;
	}

	public Object getData() {
		return data;
	}

	public PrintParams getParams() {
		return params;
	}
}
