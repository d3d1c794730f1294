/*
 * A print line that carries a Bitmap, with gravity 1 when none is given.
 */
package com.tormerix.models;

import android.graphics.Bitmap;

public class BitmapPrintLine extends PrintLine {

	private Bitmap bitmap;

	public BitmapPrintLine() {
		this(null, 1);
	}

	public BitmapPrintLine(Bitmap bitmap) {
		this(bitmap, 1);
	}

	/**
	 * Every bitmap line sets the inherited a to 1 and stores gravity in b.
	 */
	public BitmapPrintLine(Bitmap bitmap, int gravity) {
		this.a = 1;
		this.bitmap = bitmap;
		this.b = gravity;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
