/*
 * Holds a loaded file's page count, width and height as public fields, each zero until assigned,
 * with matching getters.
 */
package net.torromex.smartclass.teacher.homework.bean;

/**
 * 文件加载的基本信息
 */

public class FileInfo {

	/**
	 * 加载到的文件的页数
	 */
	public int pageCount = 0;

	/**
	 * 文件宽度
	 */
	public int width = 0;

	/**
	 * 文件高度
	 */
	public int height = 0;

	public int getPageCount() {
		return pageCount;
	}

	public int getPageWidth() {
		return width;
	}

	public int getPageHeight() {
		return height;
	}

}
