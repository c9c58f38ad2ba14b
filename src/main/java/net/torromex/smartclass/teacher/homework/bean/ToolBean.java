/*
 * Holds one marking tool's id, icon resource id, name and hint text; the four-argument constructor
 * sets all four, while the empty one leaves defaults.
 */
package net.torromex.smartclass.teacher.homework.bean;

/**
 * 批阅工具类
 */

public class ToolBean {
	/**
	 * 当前工具Id
	 */
	public int id;

	/**
	 * 当前工具icon
	 */
	public int iconId;

	/**
	 * 当前工具名称
	 */
	public String name;
	/**
	 * 该工具提示语
	 */
	public String hint;

	public ToolBean() {
	}

	public ToolBean(int id, int iconId, String name, String hint) {
		this.name = name;
		this.hint = hint;
		this.iconId = iconId;
		this.id = id;
	}

}
