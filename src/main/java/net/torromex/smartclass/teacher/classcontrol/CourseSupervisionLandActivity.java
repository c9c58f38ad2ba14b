package net.torromex.smartclass.teacher.classcontrol;

/**
 * 作用：实时课堂
 */

public class CourseSupervisionLandActivity extends CourseSupervisionActivity {

}
