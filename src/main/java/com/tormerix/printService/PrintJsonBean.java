/*
 * Holds one print item read from a JSON object and turns its raw fields into the codes and pixel
 * sizes that PrintJsonFactory acts on. Each key is read in its own try block. A missing or
 * mistyped key is only printed, and that field keeps its default of null or 0. The getters map
 * content-type strings, size codes, position strings and flags onto the constants below. The one-
 * and two-dimension sizes are scaled from fixed base dimensions.
 */
package com.tormerix.printService;

import com.tormerix.log.LogUtil;
import com.tormerix.zxing.utils.QRUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintJsonBean {
	/**
	 * getContentType returns one of these five codes, and PrintJsonFactory.AddData switches on
	 * them.
	 */
	public static final int CONTENTTYPE_UNKOWN = 0;
	public static final int CONTENTTYPE_TXT = 1;
	public static final int CONTENTTYPE_JPG = 2;
	public static final int CONTENTTYPE_YWM = 3;
	public static final int CONTENTTYPE_EWM = 4;

	/**
	 * getPosition returns one of LEFT, CENTER and RIGHT. POSITION_UNKOWN is never returned by it.
	 */
	public static final int LEFT = 5;
	public static final int CENTER = 6;
	public static final int RIGHT = 7;
	public static final int POSITION_UNKOWN = 8;

	/**
	 * Text sizes returned by getSize for size codes 1, 2 and 3. The factory compares against these
	 * exact values.
	 */
	public static final int FONT_SIZE1 = 16;
	public static final int FONT_SIZE2 = 24;
	public static final int FONT_SIZE3 = 36;

	/**
	 * Base width and per-level step for barcodes (ONE_SIZE) and for two-dimension codes (ONE_SIZE2
	 * and ONE_LELVEL_SIZE), in the units passed to QRUtil.
	 */
	public static final int ONE_SIZE = 128;
	public static final int ONE_SIZE2 = 118;
	public static final int ONE_LELVEL_SIZE = 38;

	/**
	 * Base height and per-level step used by getBMPheight.
	 */
	public static final int ONE_HEIGHT = 70;
	public static final int ONE_LELVEL_HEIGHT = 20;

	private String content_type;

	private int size;

	private String content;

	private String position;

	private int offset;

	private int bold;

	private int italic;

	private int height;

	/**
	 * Keys are read separately so that one absent key does not stop the rest from being read.
	 */
	public PrintJsonBean(JSONObject json) {

		try {
			content_type = json.getString("content-type");
		} catch (JSONException e1) {

			e1.printStackTrace();

		}
		try {

			size = json.getInt("size");
		} catch (JSONException e1) {

			e1.printStackTrace();

		}
		try {
			content = json.getString("content");
			LogUtil.si(getClass(), LogUtil.LOG_PRINT, "获取的content为 = " + content);
		} catch (JSONException e1) {

			e1.printStackTrace();

		}
		try {
			position = json.getString("position");
		} catch (JSONException e1) {

			e1.printStackTrace();

		}
		try {
			offset = json.getInt("offset");
		} catch (JSONException e1) {

			e1.printStackTrace();

		}
		try {
			bold = json.getInt("bold");
		} catch (JSONException e1) {

			e1.printStackTrace();

		}
		try {
			italic = json.getInt("italic");
		} catch (JSONException e1) {

			e1.printStackTrace();

		}
		try {
			height = json.getInt("height");
			// For barcodes the raw height code 1 to 3 is replaced here by a pixel height.
			// getHeight later returns the converted value.
			if (content_type.equals("one-dimension")) {
				height = getBMPheight(height);
			}
		} catch (JSONException e1) {

			e1.printStackTrace();

		}
		LogUtil.si(PrintJsonBean.class, LogUtil.LOG_PRINT, "content_type:" + content_type);
		LogUtil.si(PrintJsonBean.class, LogUtil.LOG_PRINT, "size:" + size);
		LogUtil.si(PrintJsonBean.class, LogUtil.LOG_PRINT, "content:" + content);
		LogUtil.si(PrintJsonBean.class, LogUtil.LOG_PRINT, "position:" + position);
		LogUtil.si(PrintJsonBean.class, LogUtil.LOG_PRINT, "offset:" + offset);
		LogUtil.si(PrintJsonBean.class, LogUtil.LOG_PRINT, "bold:" + bold);
		LogUtil.si(PrintJsonBean.class, LogUtil.LOG_PRINT, "height:" + height);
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
		} else {
			return CONTENTTYPE_UNKOWN;
		}
	}

	/**
	 * Text size codes 1, 2 and 3 become 16, 24 and 36, and any other value passes through
	 * unchanged, so code 2 returns 24. One-dimension sizes go through getBMPsize and two-dimension
	 * sizes through getBMPsize2.
	 */
	public int getSize() {

		if (content_type.equals("txt")) {
			if (size == 1) {
				return FONT_SIZE1;
			} else if (size == 2) {
				return FONT_SIZE2;
			} else if (size == 3) {
				return FONT_SIZE3;
			} else {
				return size;
			}
		} else if (content_type.equals("one-dimension")) {
			return getBMPsize(size);
		} else if (content_type.equals("two-dimension")) {
			return getBMPsize2(size);
		} 
		else {
			return size;
		}
	}

	public String getContent() {
		return content;
	}

	public int getPosition() {
		// Uses endsWith, so any value ending in "left", "center" or "right" matches. Anything
		// else, including no value, falls back to LEFT.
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
	 * Only the value 1 counts as bold. A missing key leaves 0, which gives false.
	 */
	public boolean getBold() {
		if (bold == 1) {
			return true;
		}
		return false;
	}

	public boolean getItalic() {
		if (italic == 1) {
			return true;
		}
		return false;
	}

	/**
	 * The value -1 means use 50. Barcode heights were already mapped in the constructor, so -1
	 * there has become 70.
	 */
	public int getHeight() {
		if (height == -1) {
			return 50;
		}
		return height;
	}

	/**
	 * Writes the barcode through QRUtil under the name "ywm" + index + ".bmp" and returns the
	 * matching fixed path. If writing fails, the error is printed and the path is still returned.
	 */
	public String getYWMUrlPath(String content, int ywm_width, int height, int index) {
		String path = "/sdcard/com.android.cuppos_aidl/sign/sign/ywm" + index + ".bmp";
		new File(path);
		try {
			QRUtil.getBarcodeWriteFile(content, ywm_width, height, "ywm" + index + ".bmp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	public String getEWMUrlPath(String content, int ewm_length, int index) {
		String path = "/sdcard/com.android.cuppos_aidl/sign/sign/ewm" + index + ".bmp";
		new File(path);
		try {
			QRUtil.getRQWriteFile(content, ewm_length, "ewm" + index + ".bmp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	public String getJPGUrlPath(String content) {
		return "/sdcard/com.android.cuppos_aidl/sign/sign/jpg" + ".bmp";
	}

	/**
	 * Codes 1 to 3 scale the base width, so 3 gives 384. Anything else gives 128.
	 */
	public int getBMPsize(int size) {
		
		if(size == 1 || size == 2 || size == 3){
			return ONE_SIZE * size;
		}
		return ONE_SIZE;
	}
	
	
	/**
	 * Codes 1 to 8 add 38 per level to 118. Code 3 gives 194 and code 8 gives 384, and any other
	 * code gives 118.
	 */
	public int getBMPsize2(int size) {
		if(size >= 1 && size <= 8){
			return (size - 1) * ONE_LELVEL_SIZE + ONE_SIZE2;
		}
		return ONE_SIZE2;
	}
	
	/**
	 * Code 1 gives 70, code 2 gives 90 and code 3 gives 110. Any other code falls back to 70.
	 */
	public int getBMPheight(int height) {
		switch (height) {
		case 1:
			return ONE_HEIGHT;
		case 2:
			return ONE_HEIGHT + ONE_LELVEL_HEIGHT;
		case 3:
			return ONE_HEIGHT + ONE_LELVEL_HEIGHT + ONE_LELVEL_HEIGHT;
		default:
			return ONE_HEIGHT;
		}
	}
	
	
}
