/*
 * Loads the ISO 8583 field layout from the app asset packet8583.xml and returns it as an
 * IsoPackage. The stream is decoded as UTF-8, parsed with SAX through Xml8583Handler, and the
 * handler's field list and compress attribute are then copied into the package. Any failure is
 * printed and swallowed, so callers get a package without the parsed fields rather than an
 * exception.
 */
package com.tormerix.packet8583.factory;

import android.content.Context;

import com.tormerix.log.LogUtil;
import com.tormerix.packet8583.model.IsoPackage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Xml8583Config {

	public static String TAG = "Xml8583Config";

	public static String FIELD = "field";
	public static String CHILD = "child";
	public static String GRANDCHILD = "grandchild";

	/**
	 * Element name passed to the handler; field collection only starts inside an element with this
	 * name.
	 */
	public String ISO8583CONFIG = "ISO8583Config";

	private Context context = null;

	public Xml8583Config(Context context) {
		this.context = context;
	}

	public IsoPackage readXml8583Bean() {

		LogUtil.si(Xml8583Config.class, LogUtil.LOG_8583, "readXml8583Bean");

		InputStream asset = null;
		IsoPackage isoPackage = new IsoPackage();
		try {
			// Needs a non-null Context; the asset is closed in the finally block.
			asset = context.getResources().getAssets().open("packet8583.xml");
			// 新建一个处理分析Xml的Handler
			Xml8583Handler handler = new Xml8583Handler(ISO8583CONFIG);
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// 对XMLReader赋予一个内容处理器
			reader.setContentHandler(handler);
			// 直接使用InputSource输入流来获取解析数据 而不需要适用盘符加文件路径
			reader.parse(new InputSource(new InputStreamReader(asset, "UTF-8")));
			// 获取解析Xml后的实体数据
			isoPackage.clear();
			isoPackage.addAll(handler.getFields());
			// Null when the root element has no compress attribute.
			isoPackage.setCompress(handler.getIfcompress());

			LogUtil.si(getClass(), LogUtil.LOG_8583, "读取8583XML配置数据为：" + isoPackage.toString());
			LogUtil.si(getClass(), LogUtil.LOG_8583, "Reading 8583XML configuration data is：" + isoPackage.toString());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (asset != null) {
					asset.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isoPackage;
	}

}
