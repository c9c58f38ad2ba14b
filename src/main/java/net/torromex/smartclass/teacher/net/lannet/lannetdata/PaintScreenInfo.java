/*
 * Adds type, image URL and viceId strings, each null until assigned, to the fields inherited from
 * BaseJWSBean.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

public class PaintScreenInfo extends BaseJWSBean {
    public String type;
    public String imageURL;
    public String viceId;
}
