/*
 * Serializable holder for an icon's name, image address and link address, filled field by field or
 * through the three-argument constructor. Equality and hashing use only the name and the link, so
 * two icons that differ only in image address count as equal.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 图标类
 * 
 * 
 */
public class Icon implements Serializable {
	private static final long serialVersionUID = -6032925941952564721L;
	public String iconname;
	public String iconimg;
	public String iconurl;

	public Icon() {
	}

	/**
	 * 图标
	 * 
	 * @param name  
	 *            图标名字
	 * @param img  
	 *            图标Url
	 * @param url  图标的链接Url
	 * 
	 */
	public Icon(String name, String img, String url) {
		iconname = name;
		iconimg = img;
		iconurl = url;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Each field adds to a 31-based hash, and a null field adds 0. For example, an icon with
		// both fields null hashes to 31 * (31 * 1 + 0) + 0 = 961.
		result = 31 * result + ((iconname == null) ? 0 : iconname.hashCode());
		result = 31 * result + ((iconurl == null) ? 0 : iconurl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Icon other = (Icon) obj;
		if (iconname == null) {
			if (other.iconname != null)
				return false;
		} else if (!iconname.equals(other.iconname))
			return false;
		if (iconurl == null) {
			if (other.iconurl != null)
				return false;
		} else if (!iconurl.equals(other.iconurl))
			return false;
		return true;
	}
}
