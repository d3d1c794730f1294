/*
 * Builds one print item from a JSON object. Each key is read in its own try block, so a missing or
 * mistyped key leaves only that field at its Java default. For barcode and QR items, the
 * constructor turns size and height levels into pixel values, writes the image file through
 * QRUtil, and keeps its path in url. The getters then turn the stored strings and numbers into the
 * type, position, font-size and flag values the printing side uses. The index i keeps generated
 * file names distinct per item.
 */
package com.tormerix.models;

import com.tormerix.log.LogUtil;
import com.tormerix.zxing.utils.QRUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AIDLPrintModel {
	/**
	 * Recognised values are "txt", "jpg", "one-dimension" and "two-dimension"; every getter
	 * branches on it.
	 */
	private String content_type;
	/**
	 * Holds a level from the JSON. For barcode types the constructor replaces it with a pixel
	 * width.
	 */
	private int size;
	private String content;
	private String position;
	private int offset;
	private int bold;
	private int italic;
	private int height;
	/**
	 * Path of the image for image-type items. It stays empty for text.
	 */
	private String url;

	public static final int CONTENTTYPE_UNKOWN = 0;
	public static final int CONTENTTYPE_TXT = 1;
	public static final int CONTENTTYPE_JPG = 2;
	public static final int CONTENTTYPE_YWM = 3;
	public static final int CONTENTTYPE_EWM = 4;

	public static final int LEFT = 5;
	public static final int CENTER = 6;
	public static final int RIGHT = 7;
	public static final int POSITION_UNKOWN = 8;

	public static final int FONT_SIZE1 = 16;
	public static final int FONT_SIZE2 = 24;
	public static final int FONT_SIZE3 = 36;

	/**
	 * Pixel bases and steps used by getBMPsize, getBMPsize2 and getBMPheight.
	 */
	public static final int ONE_SIZE = 128;
	public static final int ONE_SIZE2 = 120;
	public static final int ONE_LELVEL_SIZE = 40;
	public static final int ONE_HEIGHT = 70;
	public static final int ONE_LELVEL_HEIGHT = 20;

	public AIDLPrintModel(JSONObject jb, int i) {
		try {
			content_type = jb.getString("content-type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			size = jb.getInt("size");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			content = jb.getString("content");
			// Goes through si, so on user builds content with 16 or more digits is logged with
			// digits masked.
			LogUtil.si(getClass(), "获取的content为 = " + content);
			LogUtil.si(getClass(), "the content is = " + content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			position = jb.getString("position");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			offset = jb.getInt("offset");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			bold = jb.getInt("bold");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			italic = jb.getInt("italic");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			height = jb.getInt("height");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		url = "";
		if (content_type.equals("jpg")) {
			url = getJPGUrlPath(content);
		} else if (content_type.equals("one-dimension")) {
			// For example, size 2 becomes 256 and height 1 becomes 70 before the barcode file is
			// written.
			size = getBMPsize(size);
			height = getBMPheight(height);
			LogUtil.si(AIDLPrintModel.class, "一维码长度为:" + size);
			LogUtil.si(AIDLPrintModel.class, "一维码高度为:" + height);
			LogUtil.si(AIDLPrintModel.class, "One-dimension length is:" + size);
			LogUtil.si(AIDLPrintModel.class, "One-dimension height is:" + height);
			url = getYWMUrlPath(content, size, height, i);
		} else if (content_type.equals("two-dimension")) {
			// For example, size 3 becomes (3-1)*40+120 = 200.
			size = getBMPsize2(size);
			url = getEWMUrlPath(content, size, i);
		}

		LogUtil.si(AIDLPrintModel.class, "content_type:" + content_type);
		LogUtil.si(AIDLPrintModel.class, "size:" + size);
		LogUtil.si(AIDLPrintModel.class, "content:" + content);
		LogUtil.si(AIDLPrintModel.class, "position:" + position);
		LogUtil.si(AIDLPrintModel.class, "offset:" + offset);
		LogUtil.si(AIDLPrintModel.class, "bold:" + bold);
		LogUtil.si(AIDLPrintModel.class, "height:" + height);
		LogUtil.si(AIDLPrintModel.class, "url:" + url);
	}

	public int getContentType() {
		if (content_type.equals("txt")) {
			return CONTENTTYPE_TXT;
		} else if (content_type.equals("jpg")) {
			return CONTENTTYPE_JPG;
		} else if (content_type.equals("one-dimension")) {
			return CONTENTTYPE_YWM;
		} else if (content_type.equals("two-dimension")) {
			return CONTENTTYPE_EWM;
		}
		return CONTENTTYPE_UNKOWN;
	}

	/**
	 * Text sizes 1, 2 and 3 map to 16, 24 and 36, and other values pass through. Other types
	 * return the size already converted in the constructor.
	 */
	public int getSize() {
		if (content_type.equals("txt")) {
			int i = size;
			if (i == 1) {
				return FONT_SIZE1;
			} else if (i == 2) {
				return FONT_SIZE2;
			} else if (i == 3) {
				return FONT_SIZE3;
			} else {
				return i;
			}
		} else {
			return size;
		}
	}

	/**
	 * Returns the text for "txt" and for unrecognised types, and the image path for the three
	 * image types.
	 */
	public String getContent() {
		if (content_type.equals("txt")) {
			return content;
		} else if (content_type.equals("jpg")) {
			return url;
		} else if (content_type.equals("one-dimension")) {
			return url;
		} else if (content_type.equals("two-dimension")) {
			return url;
		} else {
			return content;
		}
	}

	/**
	 * Matches on the suffix, so "align-center" gives CENTER. Unknown or empty values fall back to
	 * LEFT, and so does a missing position.
	 */
	public int getPosition() {
		if (position == null || position.endsWith("left")) {
			return LEFT;
		} else if (position.endsWith("center")) {
			return CENTER;
		} else if (position.endsWith("right")) {
			return RIGHT;
		} else {
			return LEFT;
		}

	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Only the value 1 counts as true; 0, 2 or a missing key give false.
	 */
	public boolean getBold() {
		if (bold == 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getItalic() {
		if (italic == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * -1 is a sentinel for 50. A missing height key leaves 0, which is returned as 0.
	 */
	public int getHeight() {
		if (height == -1) {
			return 50;
		}
		return height;
	}

	/**
	 * Writes the file by name only and returns a fixed directory path. An exception is swallowed
	 * and the path is still returned.
	 */
	public String getYWMUrlPath(String content,int size1,int barHeight, int number) {
		// number makes the name unique per item, so number 2 gives ywm2.bmp.
		String path = "/sdcard/com.android.cuppos_aidl/sign/sign/ywm" + number + ".bmp";
		try {
			QRUtil.getBarcodeWriteFile(content, size1, barHeight, "ywm" + number + ".bmp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * size is already the pixel value from getBMPsize2. A failure to write is swallowed and the
	 * path is returned anyway.
	 */
	public String getEWMUrlPath(String content, int size, int number) {
		String path = "/sdcard/com.android.cuppos_aidl/sign/sign/ewm" + number +".bmp";
		try {
			QRUtil.getRQWriteFile(content, size, "ewm"  + number +".bmp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * content is ignored, so every jpg item gets the same path.
	 */
	public String getJPGUrlPath(String content) {
		String path = "/sdcard/com.android.cuppos_aidl/sign/sign/jpg.bmp";
		return path;
	}

	/**
	 * Levels 1 to 3 become multiples of 128, so 1 gives 128 and 3 gives 384. Any other value,
	 * including a pixel width, is returned unchanged.
	 */
	public int getBMPsize(int size) {
		if (size == 1 || size == 2 || size == 3) {
			return size * ONE_SIZE;
		}
		return size;

	}

	/**
	 * Levels 1 to 6 step by 40 from 120, so 1 gives 120 and 6 gives 320. Other values are
	 * unchanged.
	 */
	public int getBMPsize2(int size) {
		if (size == 1 || size == 2 || size == 3 || size == 4 || size == 5 || size == 6) {
			return (size - 1) * ONE_LELVEL_SIZE + ONE_SIZE2;
		}
		return size;

	}

	/**
	 * Levels 1, 2 and 3 give 70, 90 and 110. Other values are unchanged.
	 */
	public int getBMPheight(int height) {

		switch (height) {
		case 1:
			height = ONE_HEIGHT;
			break;
		case 2:
			height = ONE_HEIGHT + ONE_LELVEL_HEIGHT;
			break;
		case 3:
			height = ONE_HEIGHT + ONE_LELVEL_HEIGHT + ONE_LELVEL_HEIGHT;
			break;
		}
		return height;
	}

}
