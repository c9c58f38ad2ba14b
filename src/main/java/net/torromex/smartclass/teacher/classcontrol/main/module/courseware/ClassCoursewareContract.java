/*
 * Groups the three roles of the courseware screen. The presenter receives lifecycle and page
 * events. The view renders loaded courseware, the empty state and a waiting indicator. The model
 * fetches the teaching data through an OnModelRequestListener and answers queries by pager
 * position. The fragment below implements View and builds its presenter, calling init once before
 * registerEvents and loadCourseware.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.courseware;

import android.content.Context;

import java.util.List;

import net.torromex.smartclass.teacher.classcontrol.main.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;

public interface ClassCoursewareContract {
    interface Presenter{
        void init();
        void clear();
        void registerEvents();
        void loadCourseware(long retake);
        void onPageClick();
        void onPageSelected(int position);
    }

    interface View{
        void onCoursewareLoaded(JWTeacherCourseware coursewareList);
        void onNoCourseware(JWTeacherCourseware result);
        void showWarePage(int position, boolean smooth);
        void editMode(boolean isEdit);
        void onError();
        void showWaiting();
        void hideWaiting();
        Context getContext();
    }

    interface Model{
        void getCourseTeaching(OnModelRequestListener listener);
        List<JWTeacherCourseware.Coursewares> getCoursewares();
        long getCoursewareId(int position);
        List<Integer> getWaresStateList();
        void clear();
        void sceneExe(int stepID);
    }

}
