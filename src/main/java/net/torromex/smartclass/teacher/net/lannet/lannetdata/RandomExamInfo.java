/*
 * Extends BaseExamInfo with a long user id and an int random value.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class RandomExamInfo extends BaseExamInfo{
  public long userId;
    public int random;
}
