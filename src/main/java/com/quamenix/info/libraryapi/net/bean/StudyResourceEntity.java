/*
 * Plain data holder for a study resource, kept as public mutable fields: its type, status,
 * formats, source id and two flags, plus lists of time points, exam time points, video entries,
 * documents and exams.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

/**
 * @描述 学习中心-学习时资源
 */
public class StudyResourceEntity extends BaseBean {

    public int sourceType;
    public int status;
    public String sourceFormat;
    public long sourceId;
    public boolean isTwoScreen;
    public String documentFormat;
    public boolean isExam;
    public List<StudyTimePointEntity> timePointList;
    public List<StudyExamTimePointEntity> examTimePointList;
    public List<VideoResourceEntity> list;
    public List<StudyDocumentEntity> documentList;

    public List<StudyExamEntity> examList;

    @Override
    public String toString() {
        // Prints only the scalar descriptors and the video list, with numbers wrapped in quotes;
        // sourceId, isExam and the other lists are left out.
        return "StudyResourceEntity{" +
                "sourceType='" + sourceType + '\'' +
                ", status='" + status + '\'' +
                ", sourceFormat='" + sourceFormat + '\'' +
                ", isTwoScreen='" + isTwoScreen + '\'' +
                ", documentFormat='" + documentFormat + '\'' +
                ", list=" + list +
                '}';
    }
}
