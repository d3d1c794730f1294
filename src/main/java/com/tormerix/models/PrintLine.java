/*
 * Holds the type and position shared by every receipt line; subclasses such as TextPrintLine set
 * the protected fields directly in their constructors.
 */
package com.tormerix.models;

/**
 * One line of a receipt handed to PrinterBinder.addPrintLine. Field a is the type (0 text, 1 bitmap),
 * field b the position (0 left, 1 centre, 2 right).
 */
public class PrintLine {

	protected int a;
	protected int b;

	public int getType() {
		return a;
	}

	public void setType(int type) {
		this.a = type;
	}

	public int getPosition() {
		return b;
	}

	public void setPosition(int position) {
		this.b = position;
	}

}
