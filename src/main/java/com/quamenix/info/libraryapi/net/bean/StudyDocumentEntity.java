/*
 * One document page: page index, local and storage paths, and a document id.
 */
package com.quamenix.info.libraryapi.net.bean;

public class StudyDocumentEntity extends BaseBean {
    /**
     * 页码
     */
    public int pageIndex;
    /**
     * 文档路径
     */
    public String path;
    /**
     * oss路径
     */
    public String ossPath;
    /**
     * 文档Id
     */
    public int encodeId;
}
