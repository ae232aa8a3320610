/*
 * A mutable XML element node holding a tag, text and a child list; null arguments to constructors
 * and setters are ignored, so tag and text are never null and default to "".
 */
package com.elnovia.core.util;

import java.util.ArrayList;
import java.util.List;

public class DomNode {
	/** 标签名(节点名) */
	private String tag = "";
	
	/** 文本值 */
	private String text = "";
	
	/** 子节点列表 */
	private List<DomNode> children = new ArrayList<DomNode>();
	
	/** 构造函数 */
	public DomNode(String tag) {
		if (tag == null) {return;}
		this.tag = tag;
	}
	
	/** 构造函数 */
	public DomNode(String tag, String text) {
		// If either argument is null, both are ignored, leaving tag and text empty.
		if (tag == null || text == null) {return;}
		this.tag = tag;
		this.text = text;
	}

	/** 返回标签名 */
	public String getTag() {
		return this.tag;
	}
	
	/** 设置标签名 */
	public void setTag(String tag) {
		if (tag == null) {return;}
		this.tag = tag;
	}
	
	/** 按标签名查找指定的节点 */
	public DomNode findByTag(String tag) {
		// Searches depth-first, this node first, matching tags case-insensitively, and returns the
		// first hit.
		if (this.tag.equalsIgnoreCase(tag)) {
			return this;
		}
		if (children != null && !children.isEmpty()) {
			for (DomNode node : children) {
				DomNode found = node.findByTag(tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
	
	/** 返回指定子节点的文本值 */
	public String get(String tag) {
		DomNode node = findByTag(tag);
		return node != null ? node.getText() : "";
	}
	
	/** 设置指定子节点的文本值 */
	public void set(String tag, String text) {
		DomNode node = findByTag(tag);
		// A new direct child is added only when no node in the subtree matches; otherwise the
		// first match is overwritten, which may be this node or a deeper one.
		if (node == null) {
			children.add(new DomNode(tag, text));
		} else {
			node.setText(text);
		}
	}
	
	/** 返回当前节点的文本值 */
	public String getText() {
		return this.text;
	}
	
	/** 设置当前节点的文本值 */
	public void setText(String text) {
		if (text == null) {return;}
		this.text = text;
	}
	
	/** 返回当前节点的子节点列表 */
	public List<DomNode> getChildren() {
		return this.children;
	}
	
	/** 如果是叶子节点则返回真 */
	public boolean isLeaf() {
		return children == null || children.size() == 0;
	}
}
