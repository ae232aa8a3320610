/*
 * Converts between XML text and DomNode trees using the Android pull parser and serializer.
 * toXmlString wraps one root in a list and passes it through writeDocument and the recursive
 * writeNodes. parse feeds a string reader to the recursive readNodes and returns the first
 * top-level node. Attributes read by parse become child nodes, so writing that tree back emits
 * them as child elements.
 */
package com.elnovia.core.util;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** 
 * DOM 管理器
 */  
public final class DomManager {
	/** 日志标签 */
	private static final String TAG = "DomManager"; 
	
	private DomManager () {
	
	}
	
	/** 
	 * 将 DomNode 对象转成 xml 文档
	 * @param  root 根节点
	 * @param  isDeclareXml 是否声明为 xml 文档
	 * @return xml 文档
	 */  
	public static String toXmlString(DomNode root, boolean isDeclareXml) {
		String encoding = "utf-8"; 
		String xml = ""; 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			List<DomNode> nodes = new ArrayList<DomNode>();
			nodes.add(root);
			writeDocument(nodes, isDeclareXml, baos, encoding);
			// The bytes are decoded with the same encoding they were serialized in; if
			// serialization throws, xml stays empty and "" is returned.
			xml = new String(baos.toByteArray(),encoding);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xml;
	}
	
	/**
	 * 以指定的编码输出节点到输出流
	 * @param nodes 根节点
	 * @param os 输出流
	 * @param encoding 编码
	 * @param isDeclareXml 是否声明为 xml 文档
	 */	
	public static void writeDocument(List<DomNode> nodes, boolean isDeclareXml, OutputStream os, String encoding) throws IOException {
		if (nodes == null || os == null || encoding == null) {return;}
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(os, encoding);
		if (isDeclareXml) {serializer.startDocument(encoding, true);}
		writeNodes(serializer, nodes);
		serializer.endDocument();	
	}
	
	/**
	 * 将节点及子节点输出
	 * @param serializer xml 输出对象
	 * @param nodes 节点列表
	 */
	private static void writeNodes(XmlSerializer serializer, List<DomNode> nodes) throws IOException {
		for (DomNode node : nodes) {
			String tag = node.getTag();
			serializer.startTag(null, tag);
			// A node with children writes only its children, so any text it holds is not emitted.
			if (node.isLeaf()) {
				serializer.text(node.getText());
			} else {
				writeNodes(serializer, node.getChildren());
			}
			serializer.endTag(null, tag);
		}	
	}
	 
	/** 
	 * 将 xml 文档解析为节点树
	 * @param xml xml 文档
	 * @return 根节点
	 */
	public static DomNode parse(String xml) {
		   LogUtils.debug(TAG,xml);
		if (TextUtils.isEmpty(xml)) {return null;}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xml));
			List<DomNode> nodes = new ArrayList<DomNode>();
			readNodes(parser, nodes);
			return nodes.isEmpty() ? null : nodes.get(0);
		} catch (XmlPullParserException e) {
			// 格式错误的 xml 视为无结果
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** 
	 * 将 xml 文档解析为节点列表
	 * @param parser pull 解析器
	 * @param nodes 接收解析的节点列表
	 */  
	private static void readNodes(XmlPullParser parser, List<DomNode> nodes) throws XmlPullParserException, IOException {
		int type = parser.getEventType();
		// node is the element currently open at this nesting level; it is null between elements,
		// which is how an END_TAG belonging to the enclosing element is recognised.
		DomNode node = null;
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (node == null) {
					node = new DomNode(parser.getName());
					int size = parser.getAttributeCount();
					for (int i = 0; i < size; ++i) {
						// Attributes go through set, which searches the whole subtree
						// case-insensitively, so an attribute named like the element itself
						// overwrites that element's text.
						node.set(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					nodes.add(node);
				} else {
					// A start tag while node is open is a child: the recursive call begins on that
					// same start tag, reads the siblings into node's children, and consumes node's
					// end tag before returning, so node is closed here.
					readNodes(parser, node.getChildren()); node = null;
				}
				break;
			case XmlPullParser.TEXT:
				if (node != null) {
					node.setText(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				// For <a><b>x</b></a>, the inner level closes b, then sees </a> with no open node
				// and returns to the outer level.
				if (node == null) {return;} node = null;
				break;
			}
			type = parser.next();
		}
	}
}
