/*
 * A sign-in result: attendance count, success flag and sign time.
 */
package com.quamenix.info.libraryapi.net.bean;

public class SingInfo extends BaseBean {
    /**
     * 考勤次数
     */
    public int signCount;
    /**
     * 是否签到成功
     */
    public boolean isSign;
    /**
     * 签到时间
     */
    public String signTime;
}
