package net.torromex.smartclass.teacher.net.bean.iot;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * IOT信息
 *
 */
public class IOTBean extends BaseJWSBean {
    /**
     * true-(智能教室)，false-(非智能教室)
     */
    public boolean smartiot;
}
