/*
 * Light device whose on state comes from switchValue, overridden by a BAS_D_01 metric when
 * metricList has one. The setters write both values so they stay in agreement. metricList must be
 * non-null for every method that loops over it.
 */
package net.torromex.smartclass.teacher.net.bean.iot;

/**
 * 灯信息
 *
 */
public class LightBean extends DeviceBean {
    /**
     * 灯关
     */
    public final static int VALUE_LIGHT_CLOSE = 0;
    /**
     * 灯开
     */
    public final static int VALUE_LIGHT_OPEN = 1;

    /**
     * 判断灯是否打开
     */
    public boolean isLightOpen() {
        // Only the first BAS_D_01 entry counts: switchValue 1 with that metric at 0 returns false.
        boolean isOpen = false;
        if (this.switchValue == VALUE_LIGHT_OPEN) {
            isOpen = true;
        }
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_D_01")) {
                isOpen = deviceMetricBean.value == VALUE_LIGHT_OPEN;
                break;
            }
        }
        return isOpen;
    }

    /**
     * 返回设备名称
     */
    public String getName() {
        return this.name;
    }

    /**
     * 打开灯
     */
    public void setLightOpen() {
        // switchValue is set even when no BAS_D_01 metric exists, because the loop only updates an
        // entry that is already there.
        this.switchValue = VALUE_LIGHT_OPEN;
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_D_01")) {
                deviceMetricBean.value = VALUE_LIGHT_OPEN;
                break;
            }
        }
    }

    /**
     * 关闭灯
     */
    public void setLightClose() {
        this.switchValue = VALUE_LIGHT_CLOSE;
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_D_01")) {
                deviceMetricBean.value = VALUE_LIGHT_CLOSE;
                break;
            }
        }
    }
}
