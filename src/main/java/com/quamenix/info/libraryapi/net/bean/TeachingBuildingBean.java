/*
 * Id and name of a teaching building; the no-argument constructor leaves them at 0 and an empty
 * string.
 */
package com.quamenix.info.libraryapi.net.bean;

public class TeachingBuildingBean extends BaseBean {

    public long buildingId = 0L;
    public String buildingName = "";

    public TeachingBuildingBean() {

    }

    public TeachingBuildingBean(long buildingId, String buildingName) {
        this.buildingId = buildingId;
        this.buildingName = buildingName;
    }
}
