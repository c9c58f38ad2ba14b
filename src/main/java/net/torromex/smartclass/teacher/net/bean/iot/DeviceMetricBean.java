package net.torromex.smartclass.teacher.net.bean.iot;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 设备指标信息
 *
 */
public class DeviceMetricBean extends BaseJWSBean {
    /**
     * BAS_D_01   电灯
     * BAS_CH_01   二氧化碳
     * BAS_TH_01   温湿度
     * BAS_KT_02   空调
     * BAS_JL_03   电窗
     * BAS_DM_04   电幕
     * BAS_DJ_05   电动
     * BAS_WS_06   温湿度
     * BAS_BTW_07  表团网
     * BAS_PM_08   PM2.5
     * BAS_M_09    麦克
     * BAS_TZ_010 投影
     * BAS_G_011    光照
     */
    public String metricDefinitionId;
    /**
     * Separate from the owning DeviceBean.code. The lookups in ACBean and LightBean match on
     * metricDefinitionId, not on this field.
     */
    public String code;
    public String name;
    /**
     * 值
     */
    public int value;
    /**
     * 数值类型
     */
    public String dataType;
    /**
     * 枚举  0-关闭,1开启
     */
    public String enumValues;
    /**
     * 数值单位
     */
    public String unit;
}
