/*
 * Pairs a studyname string with an image url string.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class UpFileMessage {
    public String studyname;
    public String imgUrl;
}
