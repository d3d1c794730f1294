/*
 * Collects text and bitmap items with their PrintParams in insertion order. doWork converts them
 * on a new thread into printer bytes through DataCollecter. Each result is pushed onto PrintStack
 * with a count taken from its length. A null is pushed once all items are done.
 */
package com.tormerix.printService;

import android.graphics.Bitmap;

import com.tormerix.log.LogUtil;
import com.tormerix.print.DataCollecter;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析数据为能打印的数据，并放入堆栈等待打印
 */
public class PrintPrepareService {
	/**
	 * Shared by the adding methods and the worker thread started in doWork.
	 */
	private List<PrintDataBean> printData = null;

	/**
	 * 构造方法
	 */
	public PrintPrepareService() {
		printData = new ArrayList<PrintDataBean>();
	}

	/**
	 * 添加文本数据到缓存
	 * 
	 * @param data
	 *            文本数据
	 * @param params
	 *            解析模板
	 */
	public void addText(String data, PrintParams params) {
		printData.add(new PrintDataBean(data, params));
	}

	/**
	 * 添加图片数据到缓存
	 * 
	 * @param data
	 *            图片数据
	 * @param params
	 *            解析模板
	 */
	public void addBitmap(Bitmap data, PrintParams params) {
		printData.add(new PrintDataBean(data, params));
	}

	/**
	 * 清空缓存
	 */
	public void clean() {
		printData.clear();
	}

	/**
	 * 在新线程中解析缓存数据并放入打印堆栈
	 */
	public void doWork() {
		// doWork returns as soon as the thread starts. Completion shows up only as the null pushed
		// onto PrintStack.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < printData.size(); i++) {
					PrintDataBean temp = printData.get(i);
					byte[] datas = null;
					// Items that are neither String nor Bitmap are skipped and push nothing.
					if (temp.getData() instanceof String) {
						LogUtil.si(getClass(), LogUtil.LOG_PRINT, "文字数据 ");
						datas = DataCollecter.getTextPrintData((String) temp.getData(), temp.getParams());
						LogUtil.si(getClass(), LogUtil.LOG_PRINT, "添加文字数据 ");
						// The count is the byte length divided by 48 with integer division, so 480
						// bytes gives 10.
						PrintStack.getInstance().add(new PrintStackBean(datas, datas.length / 48));
					} else if (temp.getData() instanceof Bitmap) {
						LogUtil.si(getClass(), LogUtil.LOG_PRINT, "bitmap数据 ");
						datas = DataCollecter.getBmpPrintData((Bitmap) temp.getData(), temp.getParams());
						LogUtil.si(getClass(), LogUtil.LOG_PRINT, "添加bitmap数据 ");
						PrintStack.getInstance().add(new PrintStackBean(datas, datas.length / 48));
					}
				}
				LogUtil.si(getClass(), LogUtil.LOG_PRINT, "处理完毕，添加null ");
				// 处理完毕，添加null
				PrintStack.getInstance().add(null);
			}
		}).start();
	}
}
