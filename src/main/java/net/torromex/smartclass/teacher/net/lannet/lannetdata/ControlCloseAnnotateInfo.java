/*
 * Adds an image URL, screen id, name and long snapshot content id to the fields inherited from
 * BaseJWSBean.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

public class ControlCloseAnnotateInfo extends BaseJWSBean {
    public String imageURL;
    public String screenId;
    public String name;
    public long snapshotContentId;
}
