/*
 * The last played study item: level3Id, sourceId and studyTime.
 */
package com.quamenix.info.libraryapi.net.bean;

public class StudyRecentlyPlayEntity extends BaseBean{
    /**
     * 三级Id
     */
    public int level3Id;
    /**
     * 学习资源Id
     */
    public int sourceId;

    public int studyTime;

    /**
     * The output starts with the label StudyResourceEntity and quotes only the two ids, for
     * example StudyResourceEntity{level3Id='3', sourceId='7', studyTime=120}.
     */
    @Override
    public String toString() {
        return "StudyResourceEntity{" +
                "level3Id='" + level3Id + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", studyTime=" + studyTime +
                '}';
    }
}
