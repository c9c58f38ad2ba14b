/*
 * Fields common to controllable devices; LightBean and ACBean derive on/off state from switchValue
 * and metricList.
 */
package net.torromex.smartclass.teacher.net.bean.iot;

import java.util.List;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 设备信息
 *
 */
public class DeviceBean extends BaseJWSBean {
    /**
     * 设备名称
     */
    public String name;
    /**
     * 设备编号
     */
    public String code;
    public String deviceDefinitionId;
    /**
     * 设备类型
     */
    public int deviceType;
    /**
     * 开关状态
     */
    public int switchValue;
    /**
     * Metric readings keyed by metricDefinitionId, which subclasses read and write.
     */
    public List<DeviceMetricBean> metricList;
    /**
     * 是否被选中
     */
    public boolean isCheck;
}
