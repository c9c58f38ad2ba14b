package net.torromex.smartclass.teacher.net.bean;

/**
 * 请求头实体
 */

public class RequestHeaderParams {
    /**
     * 应用ID
     */
    public String appid;
    /**
     * 设备ID（VX1）
     */
    public String devid;
    /**
     * 设备型号
     */
    public String dm;
    /**
     * mac地址
     */
    public String mt;
    /**
     * android系统版本
     */
    public String osv;
    /**
     * 加密结果     build validity-v1.0.0 rslt-加密结果
     */
    public String rslt;

    /**
     * Unlike the beans, this class does not extend BaseJWSBean, so it is not Serializable.
     */
    public String sv;
    /**
     * 服务端分配的Token，服务端返回
     */
    public String token;

    public String vc;
}
