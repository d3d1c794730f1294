/*
 * Turns a JSON print request into entries in PrintService's current cache. The constructor parses
 * the text. AddToPrintService clears the cache and builds one PrintJsonBean per element of the
 * "spos" array. It then feeds the beans to AddData in array order. AddData sets the format and
 * alignment on the single PrintParams passed in, calls DataVerify.verifyPrint with a height
 * figure, and adds text or a bitmap. Bitmaps for "jpg" items are not built here but taken in turn
 * from the array given to the constructor.
 */
package com.tormerix.printService;

import android.graphics.Bitmap;

import com.tormerix.log.LogUtil;
import com.tormerix.verify.DataVerify;
import com.tormerix.zxing.utils.QRUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintJsonFactory {
	private JSONObject Jpaser = null;
	/**
	 * The k-th jpg item uses bitmaps[k], counting only jpg items. The array needs at least as many
	 * entries as there are jpg items.
	 */
	private Bitmap[] bitmaps = null;
	/**
	 * Next entry of bitmaps to use. AddToPrintService resets it to 0 on each call.
	 */
	private int bitmapIndex = 0;
	private List<PrintJsonBean> printJsonBeans = null;

	/**
	 * If the JSON is invalid, Jpaser stays null and AddToPrintService then throws
	 * JSONException.
	 */
	public PrintJsonFactory(String json, Bitmap[] bitmaps) {
		try {
			Jpaser = new JSONObject(json);
			this.bitmaps = bitmaps;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加打印数据
	 * 
	 * @param bean
	 * @param params
	 */
	private void AddData(PrintJsonBean bean, PrintParams params) {
		// The same params object is changed for every item and is not reset between them. Format
		// is only set for text, so an image item keeps the format of the last text item before it.
		// Alignment is always set, because getPosition only returns LEFT, CENTER or RIGHT.
		switch (bean.getContentType()) {
		case PrintJsonBean.CONTENTTYPE_UNKOWN:
			LogUtil.si(PrintJsonFactory.class, LogUtil.LOG_PRINT, "-------增加未知打印数据------");
			LogUtil.si(PrintJsonFactory.class, LogUtil.LOG_PRINT, "-------Adding unknown print data------");
			break;
		case PrintJsonBean.CONTENTTYPE_TXT:
			LogUtil.si(PrintJsonFactory.class, LogUtil.LOG_PRINT, "-------增加文本打印数据------");
			LogUtil.si(PrintJsonFactory.class, LogUtil.LOG_PRINT, "-------Add text print data------");
			// Format codes are 0, 1 and 2 for sizes 16, 24 and 36, with 10 added when bold. Any
			// other size is treated as 24. With linespace 4, size code 2 and no bold, this sets
			// format 1 and verifies 28. Size 36 verifies linespace + 32.
			switch (bean.getSize()) {
			case PrintJsonBean.FONT_SIZE1:
				if (bean.getBold()) {
					params.setFormat(10);
				} else {
					params.setFormat(0);
				}
				DataVerify.getInstance().verifyPrint(params.getLinespace() + 16);
				break;
			case PrintJsonBean.FONT_SIZE2:
				if (!bean.getBold()) {
					params.setFormat(1);
				} else {
					params.setFormat(11);
				}
				DataVerify.getInstance().verifyPrint(params.getLinespace() + 24);
				break;

			case PrintJsonBean.FONT_SIZE3:
				if (bean.getBold()) {
					params.setFormat(12);
				} else {
					params.setFormat(2);
				}
				DataVerify.getInstance().verifyPrint(params.getLinespace() + 32);
				break;
			default:
				if (!bean.getBold()) {
					params.setFormat(1);
				} else {
					params.setFormat(11);
				}
				DataVerify.getInstance().verifyPrint(params.getLinespace() + 24);
				break;
			}
			switch (bean.getPosition()) {
			case PrintJsonBean.LEFT:
				params.setAlign(0);
				break;
			case PrintJsonBean.CENTER:
				params.setAlign(1);
				break;
			case PrintJsonBean.RIGHT:
				params.setAlign(2);
				break;
			}
			PrintService.getInstance().addTextToCurCache(bean.getContent(), params);
			break;
		case PrintJsonBean.CONTENTTYPE_JPG:
			LogUtil.si(PrintJsonFactory.class, LogUtil.LOG_PRINT, "-------增加JPG打印数据------");
			LogUtil.si(PrintJsonFactory.class, LogUtil.LOG_PRINT, "-------Adding JPG to print data------");
			switch (bean.getPosition()) {
			case PrintJsonBean.LEFT:
				params.setAlign(0);
				break;
			case PrintJsonBean.CENTER:
				params.setAlign(1);
				break;
			case PrintJsonBean.RIGHT:
				params.setAlign(2);
				break;
			}
			// The index advances only after this item's bitmap has been passed on. The next jpg
			// item therefore takes the following entry.
			DataVerify.getInstance().verifyPrint(bitmaps[bitmapIndex].getHeight());
			PrintService.getInstance().addBmpToCurCache(bitmaps[bitmapIndex++], params);
			break;
		case PrintJsonBean.CONTENTTYPE_YWM:
			LogUtil.si(PrintJsonFactory.class, LogUtil.LOG_PRINT, "-------增加一维码打印数据------");
			LogUtil.si(PrintJsonFactory.class, LogUtil.LOG_PRINT, "-------Adding one-dimensional print data------");
			switch (bean.getPosition()) {
			case PrintJsonBean.LEFT:
				params.setAlign(0);
				break;
			case PrintJsonBean.CENTER:
				params.setAlign(1);
				break;
			case PrintJsonBean.RIGHT:
				params.setAlign(2);
				break;
			}
			// The barcode's pixel height is what gets verified. Its width comes from getSize and
			// lies between 128 and 384.
			DataVerify.getInstance().verifyPrint(bean.getHeight());
			PrintService.getInstance().addBmpToCurCache(
					QRUtil.getBarcodeBMP(bean.getContent(), bean.getSize(), bean.getHeight()), params);
			break;
		case PrintJsonBean.CONTENTTYPE_EWM:
			LogUtil.si(PrintJsonFactory.class, LogUtil.LOG_PRINT, "-------增加二维码打印数据------");
			LogUtil.si(PrintJsonFactory.class, LogUtil.LOG_PRINT, "-------Adding two-dimensional print data------");
			switch (bean.getPosition()) {
			case PrintJsonBean.LEFT:
				params.setAlign(0);
				break;
			case PrintJsonBean.CENTER:
				params.setAlign(1);
				break;
			case PrintJsonBean.RIGHT:
				params.setAlign(2);
				break;
			}
			// Two-dimension codes are square, so the side length from getBMPsize2 serves as the
			// height to verify.
			DataVerify.getInstance().verifyPrint(bean.getSize());
			PrintService.getInstance().addBmpToCurCache(QRUtil.createQRCode(bean.getContent(), bean.getSize()), params);
			break;
		}
	}

	/**
	 * 将JSON数据转义为打印数据，并添加到缓存中
	 * 
	 * @param params
	 *            打印模板格式
	 */
	public void AddToPrintService(PrintParams params) throws JSONException {
		int i = 0;
		// The cache is emptied before the null check, so a request that failed to parse still
		// leaves the cache empty.
		PrintService.getInstance().cleanCache();
		if (Jpaser == null) {
			throw new JSONException("Print data parse error");
		}
		// A JSONException here, such as a missing "spos" key, is only printed. It skips the second
		// loop, so nothing is added to the cache.
		try {
			printJsonBeans = new ArrayList<PrintJsonBean>();
			for (i = 0; i < Jpaser.getJSONArray("spos").length(); i++) {
				LogUtil.si(this.getClass(), LogUtil.LOG_PRINT, "获取第" + (i + 1) + "JSON数据");
				LogUtil.si(this.getClass(), LogUtil.LOG_PRINT, "Get the " + (i + 1) + " JSON data");
				printJsonBeans.add(new PrintJsonBean((JSONObject) Jpaser.getJSONArray("spos").opt(i)));
			}
			// Restarting at 0 means repeated calls on the same factory reuse the bitmaps from the
			// first entry.
			bitmapIndex = 0;
			for (i = 0; i < printJsonBeans.size(); i++) {
				AddData(printJsonBeans.get(i), params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
