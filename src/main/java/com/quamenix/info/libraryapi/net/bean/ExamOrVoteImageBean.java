/*
 * Holds one image path used by exam or vote items.
 */
package com.quamenix.info.libraryapi.net.bean;

public class ExamOrVoteImageBean extends BaseBean {
    public String imageUrl;
}
