/*
 * Response wrapper that lists the room's air conditioners as ACBean entries.
 */
package net.torromex.smartclass.teacher.net.bean.iot;

import java.util.List;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 空调信息列表
 *
 */
public class ACBeans extends BaseJWSBean {
    public List<ACBean> airConditionList;
}
