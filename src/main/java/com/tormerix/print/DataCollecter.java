/*
 * Turns print content into printer data. The static initializer tries to load the
 * bw_printer_collecter native library and records in Property whether it loaded, and the native
 * methods declared here depend on it. getBmpPrintData converts a bitmap in Java into rows of 384
 * one-bit dots. getTextPrintData encodes text as GB18030 and hands it to a native font method.
 * init can raise the public ONETIME value from 20 to 80 for printer type 5.
 */
package com.tormerix.print;

import android.graphics.Bitmap;

import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.printService.PrintParams;
import com.tormerix.utils.BCDHelper;
import com.tormerix.verify.DataVerify;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinterInfo;

import java.io.UnsupportedEncodingException;

public class DataCollecter {
	public static final int FONT_16x16 = 0;
	public static final int FONT_24x24 = 1;
	public static final int FONT_32x32 = 2;

	public static final int FONT_16x16_B= 10;
	public static final int FONT_24x24_B = 11;
	public static final int FONT_32x32_B = 12;

	public static final int ZOOM_1X1 = 0;
	public static final int ZOOM_1X2 = 1;
	public static final int ZOOM_2X1 = 2;
	public static final int ZOOM_2X2 = 3;
	public static final int ZOOM_3X2 = 4;
	public static final int ZOOM_4X3 = 5;

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	public static final int ST = 0;
	public static final int FS = 1;
	public static final int KT = 2;

	public static final int ONELINE = 48;
	public static int ONETIME = 20;
	public static final int ONEPIXS = 384;
	static {

		try {
			System.loadLibrary("bw_printer_collecter");
			LogUtil.si(DataVerify.class, LogUtil.LOG_PRINT, "存在bw_printer_collecter库");
			LogUtil.si(DataVerify.class, LogUtil.LOG_PRINT, "Existing bw_printer_collecter library");
			Property.getInstance().setPrintLibExist(true);
		} catch (Throwable e) {
			LogUtil.si(DataVerify.class, LogUtil.LOG_PRINT, "无bw_printer_collecter库");
			LogUtil.si(DataVerify.class, LogUtil.LOG_PRINT, "No bw_printer_collecter library");
			Property.getInstance().setPrintLibExist(false);
		}

		ONETIME=20;
	}

	/**
	 * Reads printer info for printer 0; when its type is 5 (dock printer), ONETIME is 4 times the
	 * 20-row default, 80, however often init runs.
	 */
	public static void init(){
		PosPrinterInfo posInfo;
		posInfo = new PosPrinterInfo();
		PosPrinter.getPrinterInfo(0, posInfo);
		if(posInfo.mType == 5){
			ONETIME = 20*4;
			LogUtil.si(DataCollecter.class, LogUtil.LOG_PRINT, "底座打印机，使用4k缓存");
		}
	}

	public static native byte[] GetPrintData(int printType, byte[] data, int len, int lineSpace, int format, int beishu);

	public static native byte[] GetPrintDataByFontType(int fontType, byte[] data, int len, int lineSpace, int format, int zoom, int beishu);

	public static native byte[] GetPrintDataByFontTypeNoFeed(int fontType, byte[] data, int len, int lineSpace, int format, int zoom, int beishu);
	
	public static native byte[] GetBitmapPrintData(Bitmap bitmap, int lineSpace, int format);

	/**
	 * 将位图转换为打印点阵数据
	 *
	 * @param bitmap
	 * @param params
	 * @return
	 */
	public static byte[] getBmpPrintData(Bitmap bitmap, PrintParams params) {
		// 每行 384 点，即 48 字节
		int bitwidth = 384/8;
		// Rows after the bitmap's own height, one per unit of linespace, stay zero and print
		// blank; a 100-pixel-high bitmap with linespace 8 gives 108 rows × 48 = 5184 bytes.
		int linenum = bitmap.getHeight() + params.getLinespace();
		byte[] bitmapData = new byte[bitwidth * linenum];
		int pixwidth = bitmap.getWidth();
		int pixheight = bitmap.getHeight();
		LogUtil.si(DataCollecter.class, LogUtil.LOG_PRINT, "pixwidth "+pixwidth);
		LogUtil.si(DataCollecter.class, LogUtil.LOG_PRINT, "pixheight "+pixheight);
		// Each pixel row is rounded up to whole bytes: a width of 200 gives 25 bytes.
		int linewidth = (pixwidth + 7)/8;
		LogUtil.si(DataCollecter.class, LogUtil.LOG_PRINT, "linewidth "+linewidth);
		int startline = 0;
		switch (params.getAlign()) {
			case LEFT:
				startline = 0;
				break;
			case CENTER:
				// Alignment shifts in whole bytes: with 25 bytes, center gives (48 − 25) / 2 = 11
				// bytes (88 dots) and right gives 23. Any other align value keeps 0, the same as
				// left.
				startline = (bitwidth - linewidth)/2;
				break;
			case RIGHT:
				startline = bitwidth-linewidth;
				break;
		}
		// The bitmap is expected to be at most 384 pixels wide; a wider one would reach past byte
		// 47 of its row.
		for(int y=0; y<pixheight; y++)
			for(int x=0; x<pixwidth; x++)
			{
				int r = (bitmap.getPixel(x, y) & 0x00FF0000) >> 16;
				int g = (bitmap.getPixel(x, y) & 0x0000FF00) >> 8;
				int b = bitmap.getPixel(x, y) & 0x000000FF;
				int dataV = 0;
				// Brightness uses 30/59/11 percent weights for R, G and B, and the masks drop
				// alpha. (90,90,90) gives 90 and becomes a black dot (1), (100,100,100) gives 100
				// and stays white, and a fully transparent pixel with zero RGB prints black.
				if ( ((r*30+g*59+b*11)/100) <= 95)
					dataV = 1;
				else
					dataV = 0;
				// The leftmost dot is the high bit: x = 0 sets 0x80 of the first byte, and x = 9
				// sets bit 6 (0x40) of the second.
				bitmapData[startline + y*bitwidth+x/8] |= dataV<<(7-x%8);
			}
		return bitmapData;
	}

	/**
	 * 获取打印字符数据
	 *
	 * @param text
	 * @param params
	 * @return text 或 params 为空时返回 null
	 */
	public static byte[] getTextPrintData(String text, PrintParams params) {
		if (null == text || null == params) {
			return null;
		}

		byte[] data = null;
		try {
			// The native layer receives GB18030 bytes, and the log prints those bytes in hex.
			data = text.getBytes("GB18030");
			LogUtil.si(DataCollecter.class, LogUtil.LOG_PRINT, "GBK字符数据为 "+BCDHelper.hex2DebugHexString(data, data.length));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.si(DataCollecter.class, LogUtil.LOG_PRINT, "准备获取TEXT数据！！！！");
		LogUtil.si(DataCollecter.class, LogUtil.LOG_PRINT, "Get ready to get the TEXT data！！！！");
		// Both native calls take the same arguments by position: the format from params goes in as
		// fontType, align as format, and fontType as beishu. isNoFeed picks the no-feed variant.
		if(params.isNoFeed()){
			LogUtil.si(DataCollecter.class, LogUtil.LOG_PRINT, "NoFeed！！！！");
			return GetPrintDataByFontTypeNoFeed(params.getFormat(), data, data.length, params.getLinespace(), params.getAlign(), params.getZoom(), params.getFontType());
		}
		return GetPrintDataByFontType(params.getFormat(), data, data.length, params.getLinespace(), params.getAlign(), params.getZoom(), params.getFontType());
	}
}
