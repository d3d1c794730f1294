/*
 * A SAX handler that turns the 8583 configuration XML into a tree of IsoField objects at most
 * three levels deep. Three flags form a small state machine. Field elements are read only inside
 * the root element. Child elements are read only inside a field of type BITMAPCHILD. Grandchild
 * elements are read only inside a child of that type. Each flag is cleared by the matching end
 * tag. All data comes from attributes. A missing id or type, or a non-numeric length, throws out
 * of the parse and stops it.
 */
package com.tormerix.packet8583.factory;

import com.tormerix.log.LogUtil;
import com.tormerix.packet8583.exception.Packet8583Exception;
import com.tormerix.packet8583.model.IsoField;
import com.tormerix.packet8583.model.IsoType;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class Xml8583Handler extends DefaultHandler {

	private LinkedList<IsoField> fields = new LinkedList<IsoField>();

	/**
	 * Empty until the root element starts, then set to its compress attribute, which may be null.
	 */
	private String ifcompress = "";

	/**
	 * Set when the root element opens and cleared when it closes.
	 */
	private boolean CollectFields = false;
	/**
	 * True only while inside a field whose type is BITMAPCHILD.
	 */
	private boolean CollectChilds = false;
	/**
	 * True only while inside a child whose type is BITMAPCHILD.
	 */
	private boolean CollectGrandChilds = false;
	private String rootElement = "ISO8583Config";

	public Xml8583Handler(String rootElement) {
		this.rootElement = rootElement;
	}

	/**
	 * Element text is ignored; every setting is read from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (rootElement.equals(qName)) {
			CollectFields = false;
			LogUtil.si(Xml8583Handler.class, LogUtil.LOG_8583, ">>>>结束取[" + qName + "]field数据");
			LogUtil.si(Xml8583Handler.class, LogUtil.LOG_8583, ">>>>End take["+qName+"]field data");
		} else if (Xml8583Config.FIELD.equals(qName)) {
			// Closing a field ends collection of its children, so later child elements outside a
			// bitmap field are ignored.
			CollectChilds = false;
		} else if (Xml8583Config.CHILD.equals(qName)) {
			CollectGrandChilds = false;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		LogUtil.si(Xml8583Handler.class, LogUtil.LOG_8583, "startElement: uri= " + uri + " localName = " + localName + " qName = " + qName);

		// 先从顶层元素开始判断，如果确实是到了我们的预计的开始节点，那么设置截取数据的标识为true
		if (rootElement.equals(qName)) {
			this.ifcompress = attributes.getValue("compress");
			LogUtil.si(Xml8583Handler.class, LogUtil.LOG_8583, "ifcompress = " + this.ifcompress);
			
			LogUtil.si(Xml8583Handler.class, LogUtil.LOG_8583, ">>>>开始取[" + qName + "]field数据");
			LogUtil.si(Xml8583Handler.class, LogUtil.LOG_8583, ">>>>End take["+qName+"]field data");
			this.CollectFields = true;
		} else if (Xml8583Config.FIELD.equals(qName) && CollectFields) { // 如果进行到那一步，说明上一个元素已经是ISO8583CONFIG了，然后需要新建一个field对象，来添加field数据
			IsoField field = new IsoField();
			String id = attributes.getValue("id");
			if (id == null) {
				throw new Packet8583Exception("8583 configuration file error");
			}
			field.setId(attributes.getValue("id"));

			String type = attributes.getValue("type");
			if (type == null) {
				throw new Packet8583Exception("8583 configuration file error");
			}
			field.setType(attributes.getValue("type"));

			// 如果是个嵌套的bitmap字段，那么需要放子域字段（至少一个），所以这个标识就是控制是否放子域的
			if (field.getIsoType() == IsoType.BITMAPCHILD) {
				CollectChilds = true;
			}
			if (attributes.getValue("length") != null) {
				// Integer.parseInt throws NumberFormatException on a non-numeric length, which
				// aborts the whole parse.
				field.setLength(Integer.parseInt(attributes.getValue("length")));
			}
			if (attributes.getValue("align") != null) {
				field.setAlign(attributes.getValue("align"));
			}
			if (attributes.getValue("lengthType") != null) {
				field.setLengthType(attributes.getValue("lengthType"));
			}
			if (attributes.getValue("fill") != null) {
				field.setFill(attributes.getValue("fill"));
			}
			// Fields keep document order, and later child elements attach to the last one added.
			fields.add(field);
			LogUtil.si(Xml8583Handler.class, LogUtil.LOG_8583, "Access to the field = " + field.toString());
		} else if (Xml8583Config.CHILD.equals(qName) && CollectChilds) { // 如果进行到那一步，说明上一个元素已经是<field type="bitmapchild">了，然后需要新建一个field对象，来添加field数据
			IsoField field = new IsoField();
			String id = attributes.getValue("id");
			if (id == null) {
				throw new Packet8583Exception("8583 configuration file error");
			}
			field.setId(attributes.getValue("id"));

			String type = attributes.getValue("type");
			if (type == null) {
				throw new Packet8583Exception("8583 configuration file error");
			}
			field.setType(attributes.getValue("type"));
			// 如果为bitmap标识的话，表示字段又是一个bitmap子域，应该需要进行递归
			if (field.getIsoType() == IsoType.BITMAPCHILD) {
				CollectGrandChilds = true;
			}
			if (attributes.getValue("length") != null) {
				field.setLength(Integer.parseInt(attributes.getValue("length")));
			}
			if (attributes.getValue("align") != null) {
				field.setAlign(attributes.getValue("align"));
			}
			if (attributes.getValue("lengthType") != null) {
				field.setLengthType(attributes.getValue("lengthType"));
			}
			if (attributes.getValue("fill") != null) {
				field.setFill(attributes.getValue("fill"));
			}
			// CollectChilds is only true between the start and end of a BITMAPCHILD field, so the
			// last top-level field is always the enclosing parent.
			fields.getLast().addChild(field);// 目前看只有最后一个父域才会进行子域的操作
			LogUtil.si(Xml8583Handler.class, LogUtil.LOG_8583, "Access to the field = " + field.toString());
		} else if (Xml8583Config.GRANDCHILD.equals(qName) && CollectGrandChilds) {
			IsoField field = new IsoField();
			String id = attributes.getValue("id");
			if (id == null) {
				throw new Packet8583Exception("8583 configuration file error");
			}
			field.setId(attributes.getValue("id"));

			String type = attributes.getValue("type");
			if (type == null) {
				throw new Packet8583Exception("8583 configuration file error");
			}
			field.setType(attributes.getValue("type"));
			if (attributes.getValue("length") != null) {
				field.setLength(Integer.parseInt(attributes.getValue("length")));
			}
			if (attributes.getValue("align") != null) {
				field.setAlign(attributes.getValue("align"));
			}
			if (attributes.getValue("lengthType") != null) {
				field.setLengthType(attributes.getValue("lengthType"));
			}
			if (attributes.getValue("fill") != null) {
				field.setFill(attributes.getValue("fill"));
			}
			// Walks to the last child of the last field. Example: field 3 of type bitmapchild,
			// holding child 1 of type bitmapchild, holding a grandchild: the grandchild is added
			// to child 1 of field 3.
			fields.getLast().getChild().getLast().addChild(field);// 目前看只有最后一个父域才会进行子域的操作
			LogUtil.si(Xml8583Handler.class, LogUtil.LOG_8583, "Access to the field = " + field.toString());
		}
	}

	/**
	 * Returns the handler's own list, not a copy.
	 */
	public LinkedList<IsoField> getFields() {
		return fields;
	}

	public void setFields(LinkedList<IsoField> fields) {
		this.fields = fields;
	}

	public String getIfcompress() {
		return ifcompress;
	}

	public void setIfcompress(String ifcompress) {
		this.ifcompress = ifcompress;
	}

}
