/*
 * Response wrapper that lists the room's lights as LightBean entries.
 */
package net.torromex.smartclass.teacher.net.bean.iot;

import java.util.List;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 灯信息列表
 *
 */

public class LightBeans extends BaseJWSBean {
    public List<LightBean> lightList;
}
