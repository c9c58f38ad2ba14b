/*
 * Five public string fields in a Serializable holder, so instances can go through Java object
 * serialization.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

import java.io.Serializable;

public class ApplyMirrorInfo implements Serializable {
    public String apply_type;
    public String userId;
    public String name;
    public String screenId;
    public String avatar;
}
