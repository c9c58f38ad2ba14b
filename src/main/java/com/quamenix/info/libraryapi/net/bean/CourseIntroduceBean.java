/*
 * Describes a course introduction as a tree. The outer bean holds one CourseIntroduce, which holds
 * lists of level-one catalogs, questions, specialties and teachers; each catalog nests Level2
 * entries, and each of those nests Level3 entries. All nested types are inner classes extending
 * BaseBean, so each carries its own message and success. Every type overrides toString to dump its
 * fields. List fields print through List.toString, which calls each element's toString, so
 * printing the outer bean renders the whole tree as one string.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseIntroduceBean extends BaseBean{


    /**
     * Output is the class name plus courseIntroduce's own toString; a null courseIntroduce prints
     * as null.
     */
    @Override
    public String toString() {
        return "CourseIntroduceBean{" +
                "CourseIntroduceEntity=" + courseIntroduce +
                '}';
    }

    public CourseIntroduce courseIntroduce;

    /**
     * Inner, not static: code that builds one needs an enclosing CourseIntroduceBean instance, as
     * in outer.new CourseIntroduce(). Nearly all fields are strings, even ids and times; credit,
     * number, status, startStatus and studyLength are ints.
     */
    public class CourseIntroduce extends BaseBean{

        public String courseId;
        public String beginTime;
        public String type;

        public String courseTypeId;
        public String courseTypeName;

        public String endTime;

        public String videoId;
        public String videoImagePath;
        public String videoName;
        public String videoOssPath;

        public String description;

        public String courseName;
        public String studyTime;
        public String indexUrl;

        public int credit;
        public int number;
        public String term;

        public int status;
        public boolean isRelease;
        public int startStatus;
        public boolean isJoin;
        public int studyLength;


        /**
         * Unset lists stay null, and toString prints them as null rather than failing.
         */
        public List<CourseIntroduceLevel1Catalogs> courseIntroduceLevel1Catalogs;
        public List<CourseIntroduceQuestions> courseIntroduceQuestions;
        public List<CourseIntroduceSpecialties> courseIntroduceSpecialties;
        public List<CourseIntroduceTeachers> courseIntroduceTeachers;

        /**
         * Fields are printed in a fixed order that differs from declaration order. Most values are
         * wrapped in single quotes, including ints such as credit and booleans such as isJoin,
         * while isRelease is not. For example, with credit 3 the text contains credit='3'.
         */
        @Override
        public String toString() {
            return "CourseIntroduceEntity{" +
                    "videoImagePath='" + videoImagePath + '\'' +
                    ", courseId='" + courseId + '\'' +
                    ", type='" + type + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", videoName='" + videoName + '\'' +
                    ", description='" + description + '\'' +
                    ", videoId='" + videoId + '\'' +
                    ", videoOssPath='" + videoOssPath + '\'' +
                    ", credit='" + credit + '\'' +
                    ", courseTypeName='" + courseTypeName + '\'' +
                    ", studyTime='" + studyTime + '\'' +
                    ", status='" + status + '\'' +
                    ", courseTypeId='" + courseTypeId + '\'' +
                    ", studyLength='" + studyLength + '\'' +
                    ", beginTime='" + beginTime + '\'' +
                    ", number='" + number + '\'' +
                    ", isRelease=" + isRelease +
                    ", term='" + term + '\'' +
                    ", startStatus='" + startStatus + '\'' +
                    ", isJoin='" + isJoin + '\'' +
                    ", indexUrl='" + indexUrl + '\'' +
                    ", courseName='" + courseName + '\'' +
                    ", courseIntroduceTeachers=" + courseIntroduceTeachers +
                    ", courseIntroduceQuestions=" + courseIntroduceQuestions +
                    ", courseIntroduceLevel1Catalogs=" + courseIntroduceLevel1Catalogs +
                    ", courseIntroduceSpecialties=" + courseIntroduceSpecialties +
                    '}';
        }
    }

    /**
     * Top catalog level: an id, a name, a string field named array, and a list of Level2 children.
     */
    public class CourseIntroduceLevel1Catalogs extends BaseBean {

        public String level1Id;
        public String level1Name;
        public String array;
        public List<Level2> level2;

        /**
         * Prints level2 first, so the nested Level2 and Level3 text appears before this node's own
         * id and name.
         */
        @Override
        public String toString() {
            return "CourseIntroduceLevel1Catalogs{" +
                    "level2=" + level2 +
                    ", level1Id='" + level1Id + '\'' +
                    ", array='" + array + '\'' +
                    ", level1Name='" + level1Name + '\'' +
                    '}';
        }
    }

    /**
     * Second catalog level; it repeats the level1Id field found on CourseIntroduceLevel1Catalogs
     * and holds a list of Level3 leaves.
     */
    public class Level2 extends BaseBean{

        public String level1Id;
        public String array;
        public String level2Name;
        public List<Level3> level3;

        /**
         * Prints level3 first, then level1Id, array and the name.
         */
        @Override
        public String toString() {
            return "Level2{" +
                    "level3=" + level3 +
                    ", level1Id='" + level1Id + '\'' +
                    ", array='" + array + '\'' +
                    ", level1Name='" + level2Name + '\'' +
                    '}';
        }
    }

    /**
     * Leaf level: one study resource with its file type, size, length, format, study status and
     * times. All fields are strings except the recently flag.
     */
    public class Level3 extends BaseBean {

        public String status;
        public String studyStatus;
        public String fileSize;
        public String fileLength;
        public boolean recently;
        public String level3Id;
        public String fileLengthFormat;
        public String sourceId;
        public String array;
        public String fileType;
        public String studyTime;
        public String fileFormat;
        public String studyBeginTime;
        public String level3Name;

        /**
         * recently is a boolean but is still printed inside quotes, e.g. recently='true'.
         */
        @Override
        public String toString() {
            return "Level3{" +
                    "fileType='" + fileType + '\'' +
                    ", studyStatus='" + studyStatus + '\'' +
                    ", status='" + status + '\'' +
                    ", level3Name='" + level3Name + '\'' +
                    ", studyBeginTime='" + studyBeginTime + '\'' +
                    ", sourceId='" + sourceId + '\'' +
                    ", fileSize='" + fileSize + '\'' +
                    ", fileLength='" + fileLength + '\'' +
                    ", recently='" + recently + '\'' +
                    ", level3Id='" + level3Id + '\'' +
                    ", fileLengthFormat='" + fileLengthFormat + '\'' +
                    ", studyTime='" + studyTime + '\'' +
                    ", fileFormat='" + fileFormat + '\'' +
                    ", array='" + array + '\'' +
                    '}';
        }
    }


    /**
     * One introduction question with a title and content.
     */
    public class CourseIntroduceQuestions extends BaseBean {
        public String content;
        public String questionId;
        public String title;

        @Override
        public String toString() {
            return "CourseIntroduceQuestions{" +
                    "content='" + content + '\'' +
                    ", questionId='" + questionId + '\'' +
                    ", title='" + title + '\'' +
                    '}';

        }
    }


    /**
     * A specialty linked to the course, with its grade.
     */
    public class CourseIntroduceSpecialties extends BaseBean {
        public String grade;
        public String specialtyId;
        public String specialtyName;
        @Override
        public String toString() {
            return "CourseIntroduceSpecialties{" +
                    "grade='" + grade + '\'' +
                    ", specialtyId='" + specialtyId + '\'' +
                    ", specialtyName='" + specialtyName + '\'' +
                    '}';
        }
    }

    /**
     * One teacher entry: photo URL, post, name, description and id, all strings.
     */
    public class CourseIntroduceTeachers extends BaseBean {
        public String headImageUrl;
        public String post;
        public String teacherName;
        public String description;
        public String teacherId;

        @Override
        public String toString() {
            return "CourseIntroduceTeachers{" +
                    "headImageUrl='" + headImageUrl + '\'' +
                    ", post='" + post + '\'' +
                    ", teacherName='" + teacherName + '\'' +
                    ", description='" + description + '\'' +
                    ", teacherId='" + teacherId + '\'' +
                    '}';

        }
    }


}
