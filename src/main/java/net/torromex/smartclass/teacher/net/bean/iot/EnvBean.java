/*
 * Environment readings for illumination, temperature, humidity, PM2.5 and CO2, plus a code.
 */
package net.torromex.smartclass.teacher.net.bean.iot;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 环境信息
 *
 */
public class EnvBean extends BaseJWSBean {
    public String smartisysCode;
    public int illumination;
    public double temperature;
    public double humidness;
    public int pm25;
    public int co2;
}
