/*
 * Receipt text line built on PrintLine. Both constructors end in the one-argument form, which
 * fixes type 0 and position 0 and stores the content (null for the no-argument form). The setters
 * store values as given and check nothing.
 */
package com.tormerix.models;

/**
 * A text line: content, size in dots (16, 24 or 36), bold and italic. A new line is left-aligned
 * text of size 24.
 */
public class TextPrintLine extends PrintLine {

	private String content;
	private int size = 24;
	private boolean bold;
	private boolean italic;

	public TextPrintLine() {
		this(null);
	}

	public TextPrintLine(String content) {
		this.a = 0;
		this.b = 0;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

}
