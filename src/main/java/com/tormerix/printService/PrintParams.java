/*
 * Mutable settings for one print entry: format code, alignment, line spacing, zoom, font type and
 * a no-feed flag. The six constructors differ only in which of these they accept. An omitted zoom
 * or fontType is set to 0, and an omitted noFeed to false. PrintJsonFactory changes one instance
 * between items. DeepClone yields a separate instance holding the same values.
 */
package com.tormerix.printService;

public class PrintParams {
	/**
	 * Format codes set by PrintJsonFactory are 0, 1 and 2 for small, medium and large text, plus
	 * 10 when bold. Alignment is 0 for left, 1 for center and 2 for right.
	 */
	private int format;
	private int align;
	/**
	 * PrintJsonFactory adds this to the glyph height when it calls verifyPrint for text.
	 */
	private int linespace;
	private int zoom;

	private int fontType;
	private boolean NoFeed = false;

	public PrintParams(int format, int align, int linespace) {
		this.format = format;
		this.align = align;
		this.linespace = linespace;
		this.zoom = 0;
		this.fontType = 0;
		this.NoFeed = false;
	}

	public PrintParams(int format, int align, int linespace, boolean noFeed) {

		this.format = format;
		this.align = align;
		this.linespace = linespace;
		this.zoom = 0;
		this.fontType = 0;
		this.NoFeed = noFeed;

	}

	public PrintParams(int format, int align, int linespace, int zoom) {

		this.format = format;
		this.align = align;
		this.linespace = linespace;
		this.zoom = zoom;
		this.fontType = 0;
		this.NoFeed = false;

	}

	public PrintParams(int format, int align, int linespace, int zoom, boolean noFeed) {

		this.format = format;
		this.align = align;
		this.linespace = linespace;
		this.zoom = zoom;
		this.fontType = 0;
		this.NoFeed = noFeed;

	}

	public PrintParams(int format, int align, int linespace, int zoom, int fontType) {

		this.format = format;
		this.align = align;
		this.linespace = linespace;
		this.zoom = zoom;
		this.fontType = fontType;
		this.NoFeed = false;

	}

	public PrintParams(int format, int align, int linespace, int zoom, int fontType, boolean noFeed) {

		this.format = format;
		this.align = align;
		this.linespace = linespace;
		this.zoom = zoom;
		this.fontType = fontType;
		this.NoFeed = noFeed;

	}

	public boolean isNoFeed() {
		return NoFeed;
	}

	public void setNoFeed(boolean noFeed) {
		NoFeed = noFeed;
	}

	public int getFontType() {
		return fontType;
	}

	public void setFontType(int fontType) {
		this.fontType = fontType;
	}

	public int getFormat() {
		return format;
	}

	/**
	 * 设置所打印数据的格式
	 * 
	 * @param format
	 */
	public void setFormat(int format) {
		this.format = format;
	}

	public int getAlign() {
		return align;
	}

	/**
	 * 设置所打印数据的对齐方式
	 * 
	 * @param align
	 */
	public void setAlign(int align) {
		this.align = align;
	}

	public int getLinespace() {
		return linespace;
	}

	/**
	 * 设置所打印数据的行间距
	 * 
	 * @param linespace
	 */
	public void setLinespace(int linespace) {
		this.linespace = linespace;
	}

	public int getZoom() {
		return zoom;
	}

	/**
	 * 设置所打印数据的放大倍数
	 * 
	 * @param zoom
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "PrintParams [format=" + format + ", align=" + align + ", linespace=" + linespace + ", zoom=" + zoom
				+ ", fontType=" + fontType + ", NoFeed=" + NoFeed + "]";
	}

	/**
	 * Every field is a primitive, so changes to the copy never affect the source.
	 */
	public PrintParams DeepClone() {
		return new PrintParams(format, align, linespace, zoom, fontType, NoFeed);
	}

}
