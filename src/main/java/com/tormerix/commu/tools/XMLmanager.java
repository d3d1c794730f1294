/*
 * Reads single values from XML files stored in the app's assets. getNodeString and getNodeInt open
 * the named asset and hand the stream to getTagString or getTagInt, which pull-parse the whole
 * document for the text of a tag. Failures become InitException: ASSERTXML_MISS when the asset
 * cannot be opened, and XMLPARAM_MISS for any later problem. getCommuType turns a communication
 * type name into an int code from 0 to 5.
 */
package com.tormerix.commu.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.tormerix.commu.exception.InitException;
import com.tormerix.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 创建XML解析类
 */
public class XMLmanager {

	/**
	 * 获取Node里面的String参数
	 * @param context 上下文
	 * @param xmlName xml文件名属性
	 * @param tag Tag标签属性
	 * @return tagString Tag值
	 * @throws InitException
	 */
	public String  getNodeString(Context context, String xmlName, String tag) throws InitException{
		InputStream inputStream = null;
		AssetManager mAssetManager = null;
		try
		{
			mAssetManager = context.getAssets();
			inputStream = mAssetManager.open(xmlName);
		}
		catch (Exception e)
		{
			throw new InitException(InitException.ASSERTXML_MISS, "The XML configuration file does not exist.");
		}

		try
		{
			// The missing-parameter exception thrown below is itself caught by the catch that
			// follows, so a caller sees the "errors" message whether the tag is absent or the
			// parse fails.
			String tagString = getTagString(inputStream, tag);
			inputStream.close();

			if (tagString == null)
			{
				throw new InitException(InitException.XMLPARAM_MISS, "The XML configuration parameters do not exist.");
			}
			else {
				return tagString;
			}

		}
		catch (Exception e)
		{
			throw new InitException(InitException.XMLPARAM_MISS, "There are errors in the XML configuration parameters.");
		}
	}


	/**
	 * 获取Node里面的Integer参数
	 * @param context 上下文
	 * @param xmlName xml文件名属性
	 * @param tag Tag标签属性
	 * @return tagInt Tag值
	 * @throws InitException
	 */
	public int getNodeInt(Context context, String xmlName, String tag) throws InitException{
		InputStream inputStream = null;

		try
		{
			inputStream = context.getAssets().open(xmlName);
		}
		catch (IOException e)
		{
			throw new InitException(InitException.ASSERTXML_MISS, "The XML configuration file does not exist");
		}

		try
		{
			int tagInt = getTagInt(inputStream, tag);
			inputStream.close();

			// -12345 is getTagInt's "tag not found" value, so a tag whose real value is -12345 is
			// also reported as missing.
			if (tagInt == -12345)
			{
				throw new InitException(InitException.XMLPARAM_MISS, "The XML configuration parameters does not exist.");
			}
			else {
				return tagInt;
			}
		}
		catch (Exception e)
		{
			// Passes through the cause's message, for example the NumberFormatException text when
			// the tag's content is not a number.
			throw new InitException(InitException.XMLPARAM_MISS, e.getMessage());
		}
	}

	public String getTagString(InputStream inputStream, String tag) throws XmlPullParserException, IOException
	{
		XmlPullParser pullparser = Xml.newPullParser();
		String tagString = null;
		pullparser.setInput(inputStream, "UTF-8");
		// Scans to END_DOCUMENT without stopping at the first match, so if the tag appears more
		// than once, the text of the last occurrence wins.
		for (int i = pullparser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = pullparser
				.next())

		{
			switch (i)
			{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (pullparser.getName().equals(tag))
					{
						// Steps to the event after the start tag and reads its text; for an empty
						// element that event is the end tag, whose text is null. The loop's own
						// next() then moves past the event consumed here.
						i = pullparser.next();
						tagString = pullparser.getText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
			}
		}
		return tagString;
	}

	public int getTagInt(InputStream inputStream, String tag) throws XmlPullParserException, IOException
	{
		XmlPullParser pullparser = Xml.newPullParser();
		String tagString = null;
		pullparser.setInput(inputStream, "UTF-8");
		for (int i = pullparser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = pullparser
				.next()) {
			switch (i)
			{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					LogUtil.si(XMLmanager.class,"XmlPullParser.START_TAG = " + pullparser.getName());
					if (pullparser.getName().equals(tag))
					{
						i = pullparser.next();
						tagString = pullparser.getText();
						LogUtil.si(XMLmanager.class,"tagInt = " + tagString);
					}
					break;

				case XmlPullParser.END_TAG:
					break;

				default:
					break;
			}
		}
		if (tagString != null)
		{
			// parseInt does not trim, so text with spaces or line breaks around the digits, such
			// as " 8888", throws NumberFormatException.
			int tagInt = Integer.parseInt(tagString);
			return tagInt;
		}
		else {
			// Sentinel that getNodeInt checks for.
			return -12345;
		}
	}
	
	public int getCommuType(String commuType) throws InitException
	{
		// Matching is exact and case-sensitive after trimming: " http " gives 1, while "HTTP"
		// falls through to the exception. A null argument throws NullPointerException.
		if (commuType.trim().equals("socket")) {
			return 0;
		}
		else if (commuType.trim().equals("http")) {
			return 1;
		}
		else if (commuType.trim().equals("bluetooth")) {
			return 2;
		}
		else if (commuType.trim().equals("dial")) {
			return 3;
		}
		else if (commuType.trim().equals("sound")) {
			return 4;
		}
		else if (commuType.trim().equals("webservice")) {
			return 5;
		}
		else {
			throw new InitException(InitException.XMLPARAM_MISS, "The communication type is Unknown ");
		}
	}
}
