/*
 * Air-conditioner device whose state lives in two places: the inherited switchValue and entries in
 * metricList keyed by metricDefinitionId. On/off uses BAS_KT_01, temperature uses BAS_KT_02 and
 * mode uses BAS_KT_03. Each getter and setter scans metricList for the first entry with its id and
 * stops there. Setters only change entries that already exist and never add one. metricList must
 * be non-null, and every entry needs a non-null metricDefinitionId, because each loop calls equals
 * on it.
 */
package net.torromex.smartclass.teacher.net.bean.iot;

/**
 * 空调信息
 *
 */
public class ACBean extends DeviceBean {
    /**
     * 空调 关
     */
    public final static int VALUE_AC_CLOSE = 0;
    /**
     * 空调 开
     */
    public final static int VALUE_AC_OPEN = 1;
    /**
     * 空调模式 制冷
     */
    public final static int MODE_AC_CODE = 0;
    /**
     * 空调模式 制热
     */
    public final static int MODE_AC_HOT = 1;

    /**
     * 判断ac是否打开
     */
    public boolean isACOpen() {
        // Starts from switchValue, and a BAS_KT_01 metric, if present, overrides it: switchValue 1
        // with a metric value of 0 reports closed.
        boolean isOpen = false;
        if (this.switchValue == VALUE_AC_OPEN) {
            isOpen = true;
        }
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_KT_01")) {
                isOpen = deviceMetricBean.value == VALUE_AC_OPEN;
                break;
            }
        }
        return isOpen;
    }

    /**
     * 打开空调
     */
    public void setACOpen() {
        // Writes both the switch field and the metric, so isACOpen gives the same answer whichever
        // source decides.
        this.switchValue = VALUE_AC_OPEN;
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_KT_01")) {
                deviceMetricBean.value = VALUE_AC_OPEN;
                break;
            }
        }
    }

    /**
     * 关闭空调
     */
    public void setACClose() {
        this.switchValue = VALUE_AC_CLOSE;
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_KT_01")) {
                deviceMetricBean.value = VALUE_AC_CLOSE;
                break;
            }
        }
    }

    /**
     * 获取空调的模式
     */
    public int getACMode() {
        // Stays 0, which equals MODE_AC_CODE, when no BAS_KT_03 metric exists, so a missing mode
        // reads as cooling.
        int mode = 0;
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_KT_03")) {
                mode = deviceMetricBean.value;
                break;
            }
        }
        return mode;
    }

    /**
     * 设置设备为制冷模式
     */
    public void setACModeCold() {
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_KT_03")) {
                deviceMetricBean.value = MODE_AC_CODE;
                break;
            }
        }
    }

    /**
     * 设置设备为制热模式
     */
    public void setACModeHot() {
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_KT_03")) {
                deviceMetricBean.value = MODE_AC_HOT;
                break;
            }
        }
    }

    /**
     * 获取空调的温度
     */
    public int getACTemp() {
        // Returns 0 when no BAS_KT_02 metric is present; otherwise returns the stored integer
        // unchanged.
        int temp = 0;
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_KT_02")) {
                temp = deviceMetricBean.value;
                break;
            }
        }
        return temp;
    }

    /**
     * 设置空调的温度
     */
    public void setACTemp(int temp) {
        // Any int is stored without a range check, and nothing changes if no BAS_KT_02 entry
        // exists.
        for (DeviceMetricBean deviceMetricBean : this.metricList) {
            if (deviceMetricBean.metricDefinitionId.equals("BAS_KT_02")) {
                deviceMetricBean.value = temp;
                break;
            }
        }
    }
}
