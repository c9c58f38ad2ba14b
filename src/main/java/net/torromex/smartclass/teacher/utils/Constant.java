/*
 * String key names, one per stored or passed value, such as the token and the upload URL.
 */
package net.torromex.smartclass.teacher.utils;

public interface Constant {

    String TOKEN = "token";

    String GROUP = "group";

    String RECORD = "isRecord";

    String UPLOADURL = "uploadUrl";

    String VERSIONURL = "versionUrl";

    String SNAPSHOTID = "snapshotId";

}
