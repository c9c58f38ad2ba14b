/*
 * Hosts a course's inner management screen for its activities and materials. It reads the
 * CourseBean from the intent, shows the course name as the title, and hands the top navigation
 * fragment the fragment manager and the container it switches pages into. Orientation is forced to
 * landscape on tablets and portrait otherwise before the layout is set. The course id is passed to
 * CourseInfoNavigation through a static setter before setup runs.
 */
package net.torromex.smartclass.teacher.homework;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.quamenix.info.libraryapi.net.bean.CourseBean;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseFragmentActivity;
import net.torromex.smartclass.teacher.tab.nav.CourseInfoNavigation;
import net.torromex.smartclass.teacher.tab.nav.CourseNavigationButton;

/**
 * 课程内部管理界面（课程活动和资料管理）
 *
 */
public class CourseInfoActivity extends BaseFragmentActivity implements CourseInfoNavigation.OnCourseNavigationReselectListener,View.OnClickListener {
    private CourseBean  courseBean;
    private FragmentManager fm;
    private CourseInfoNavigation courseNavigation;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        changeScreenOrientation();
        setContentView(R.layout.activity_main_course_info);
        initView();
    }

    /**
     * 切换横竖屏幕
     */
    public void changeScreenOrientation() {
        // TeacherApplication.isTablet decides the orientation: landscape for tablets, portrait for
        // other devices.
        int screenOrientation = TeacherApplication.isTablet()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(screenOrientation);
    }

    public void initView(){
        courseBean=(CourseBean) getIntent().getSerializableExtra("courseBean");
        fm = getSupportFragmentManager();
        title = (TextView) findViewById(R.id.tv_title);
        if (courseBean != null) {
            title.setText(courseBean.courseName);
        }
        // The navigation fragment comes from the layout by id, not from a transaction.
        courseNavigation = (CourseInfoNavigation) fm.findFragmentById(R.id.fag_top_nav);
        if (courseBean != null) {
            // Because setCourseId is static, the id is held by the class rather than by this
            // fragment instance. If courseBean is missing, the setter is not called and whatever
            // value it already had remains.
            CourseInfoNavigation.setCourseId(courseBean.courseId);
        }
        // Passes this activity as the reselect listener; onReselect does nothing.
        courseNavigation.setup(this, fm, R.id.main_course_container, this);
        findViewById(R.id.back).setOnClickListener(this);
    }


    @Override
    public void onReselect(CourseNavigationButton navigationButton) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
