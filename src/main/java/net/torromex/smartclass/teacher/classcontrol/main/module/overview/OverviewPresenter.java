/*
 * Drives the overview screen. It loads teaching info from the shared OverviewModel and picks which
 * view callbacks to fire from the result. It also listens on an RxManager event bus for a request
 * to jump to the courseware. clear() cancels the bus subscriptions and resets the model singleton,
 * so it belongs at the end of the view's life.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.overview;

import android.text.TextUtils;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.classcontrol.main.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.TeachingInfo;

import rx.functions.Action1;

public class OverviewPresenter implements OverviewContract.Presenter {

    private OverviewContract.View view;
    private OverviewContract.Model model;
    private RxManager rxManager;

    public OverviewPresenter(OverviewContract.View view) {
        this.view = view;
        model = OverviewModel.getInstance();
        rxManager = new RxManager();
    }

    @Override
    public void clear() {
        if (rxManager != null) rxManager.clear();
        model.clear();
    }

    @Override
    public void loadTeachingOverview() {
        model.getTeachingOverview(new OnModelRequestListener() {
            @Override
            public void onSuccess(Object o) {
                TeachingInfo teachingInfo = (TeachingInfo) o;

                // Hidden before any branch, so the dialog closes on every successful response,
                // even a null one.
                view.hideLoadingDialog();

                if (teachingInfo != null) {
                    // hasSource picks the section. True shows the image and teaching target, with
                    // the join button gated by hasCourseWare. False shows the outline, where
                    // level1Name Unit 1 and level2Name Lesson 2 give Unit 1-Lesson 2.
                    if (teachingInfo.hasSource) {
                        view.onCourseTarget(teachingInfo.imagePath, teachingInfo.teachingTarget, teachingInfo.hasCourseWare);
                    } else {
                        view.onCourseInfo(teachingInfo.courseName, teachingInfo.level1Name + "-" + teachingInfo.level2Name);

                        // With no courseware the warning is class_source_empty. Otherwise
                        // documentStatus 3 gives class_source_no_encode, any value other than 2 or
                        // 3 gives class_source_encoding, and 2 shows no warning.
                        if (!teachingInfo.hasCourseWare) {
                            view.showWarm(R.string.class_source_empty);
                        } else if (teachingInfo.documentStatus != 2) {
                            view.showWarm(teachingInfo.documentStatus == 3 ? R.string.class_source_no_encode : R.string.class_source_encoding);
                        }
                    }
                } else {
                    view.onEmpty();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure ends in the same empty state as a null response.
                view.hideLoadingDialog();
                view.onEmpty();
            }
        });
    }

    @Override
    public void onContentClick() {
        // Posts an empty payload; only the event name is used.
        rxManager.post("event_click_content","");
    }

    @Override
    public void registerEvents() {

        rxManager.on("event_jump_resource", new Action1<Object>() {
            @Override
            public void call(Object o) {
                String eventData = (String) o;
                // Only an exact payload of 001 triggers the jump; the cast expects the event to
                // carry a String.
                if (!TextUtils.isEmpty(eventData) && eventData.equals("001")) view.onGotoCourseware();
            }
        });
    }

}
