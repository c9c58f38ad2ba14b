/*
 * Declares the three roles of the teaching-overview screen. The presenter asks the model for data
 * through an OnModelRequestListener. It then pushes the result into the view as course info, a
 * course target, a warning or the empty state.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.overview;

import android.content.Context;

import net.torromex.smartclass.teacher.classcontrol.main.common.OnModelRequestListener;

public interface OverviewContract {

    interface View{
        Context getContext();

        void onEmpty();

        void onCourseInfo(String title, String content);

        void onCourseTarget(String url, String target, boolean hasSource);

        /**
         * which is a string resource id, not literal text.
         */
        void showWarm(int which);

        void hideLoadingDialog();

        void onGotoCourseware();
    }

    interface Model{

        void getTeachingOverview(OnModelRequestListener l);

        void clear();
    }

    interface Presenter{

        void loadTeachingOverview();

        void onContentClick();

        void registerEvents();

        void clear();
    }

}
