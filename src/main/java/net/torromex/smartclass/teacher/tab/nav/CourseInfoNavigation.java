/*
 * Fragment with two navigation buttons, homework and Q&A, which switch content fragments inside a
 * container the host provides. The host must call setup after the view exists: setup removes every
 * other fragment from the given manager and selects the homework tab. Selection goes through
 * doSelect, which updates the button states, hides the old fragment and shows the new one or
 * creates it, or passes a repeat tap to the reselect listener. A
 * "lannet_event_course_notbeginlist" event on the RxManager bus switches to the Q&A tab until
 * onDestroy clears the subscription.
 */
package net.torromex.smartclass.teacher.tab.nav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.common.view.BorderShape;
import net.torromex.smartclass.teacher.homework.HomeworkFragment;
import net.torromex.smartclass.teacher.homework.QAFragment;

import rx.functions.Action1;

/**
 * 课程内部信息导航类
 */
public class CourseInfoNavigation extends Fragment implements View.OnClickListener {
    /**
     * Static, so a value set through setCourseId is shared by all instances and outlives any one
     * fragment.
     */
    public static long courseId ;
    private CourseNavigationButton navHW;
    private CourseNavigationButton navQA;
    private Context context;
    /**
     * 用于切换面板的管理器
     */
    private FragmentManager fragmentManager;
    /**
     * 用于放置面板的布局ID
     */
    private int containerId;
    /**
     * 当前正处于选中状况的导航按钮
     */
    private CourseNavigationButton currentNavButton;
    /**
     * 用于监听导航按钮重复回调事件
     */
    private OnCourseNavigationReselectListener onNavigationReselectListener;

    private RxManager mRxManager = new RxManager();//订阅管理
    public static CourseInfoNavigation newInstance() {
        CourseInfoNavigation fragment = new CourseInfoNavigation();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initArgs(getArguments());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.course_nav_fragment, container, false);
        init(view);
        return view;
    }

    public static  void setCourseId(long cId){
        courseId = cId;
    }

    private void initArgs(Bundle bundle) {
    }

    private void init(View root) {

        navHW = root.findViewById(R.id.nav_item_hw);
        navQA = root.findViewById(R.id.nav_item_qa);

        // Stacks a white fill under a BorderShape line painted #c8c7cc; later layers draw on top,
        // so the line shows over the white.
        ShapeDrawable lineDrawable = new ShapeDrawable(new BorderShape(new RectF(0, 1, 0, 0)));
        lineDrawable.getPaint().setColor(Color.parseColor("#c8c7cc"));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                new ColorDrawable(getResources().getColor(R.color.white)),
                lineDrawable

        });
        root.setBackgroundDrawable(layerDrawable);
        initTab();
        // The handler relies on setup having run, since doSelect needs fragmentManager, context
        // and containerId.
        mRxManager.on("lannet_event_course_notbeginlist", new Action1<Object>() {
            @Override
            public void call(Object o) {
                doSelect(navQA);
            }
        });
    }

    private void initTab() {
        // Each button keeps its fragment class; the fragment itself is created only when the tab
        // is first selected.
        navHW.init(R.string.tab_title_homework, HomeworkFragment.class);
        navQA.init(R.string.tab_title_qa, QAFragment.class);
        navHW.setOnClickListener(this);
        navQA.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Clicks from other view types are ignored.
        if (v instanceof CourseNavigationButton) {
            CourseNavigationButton nav = (CourseNavigationButton) v;
            doSelect(nav);
        }
    }
    /**
     * 初始化方法
     *
     * @param context
     * @param changClickListener
     */
    public void setup(Context context, FragmentManager fragmentManager,
                      int containerId, OnCourseNavigationReselectListener changClickListener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.onNavigationReselectListener = changClickListener;

        // Every fragment in the manager except this one is removed before the homework tab is
        // added, so the manager passed in must hold no other fragment that has to survive.
        clearOldFragment();//删除旧的fragment

        // navHW comes from init in onCreateView, so setup has to be called after the view is
        // created.
        doSelect(navHW);
    }

    private void doSelect(CourseNavigationButton nav) {
        // Tracing a tap on Q&A while homework is current: homework is deselected, Q&A is selected,
        // doTabChanged hides the homework fragment and creates the Q&A one, then currentNavButton
        // becomes Q&A; a second tap on Q&A only calls onReselect. On the first call from setup, no
        // old button exists, so nothing is hidden.
        CourseNavigationButton oldNavButton = null;//老的fragment
        if(currentNavButton != null){
            oldNavButton = currentNavButton;

            if(oldNavButton == nav){
                onReselect(oldNavButton);
                return;
            }
            oldNavButton.setSelected(false);
        }
        nav.setSelected(true);
        doTabChanged(oldNavButton, nav);//显示要显示的，隐藏不显示
        currentNavButton = nav;
    }


    @SuppressLint("RestrictedApi")
    private void clearOldFragment() {//删除fragement 只保留自己
        // If the list turns out to be empty, this transaction is left uncommitted and simply
        // dropped.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if(ft == null || fragmentList==null||fragmentList.size()==0){
            return;
        }
        //是否有fragment改变(删除)
        boolean isNeedChange = false;
        for(Fragment fragment :fragmentList){
            // Skipping this fragment keeps the navigation fragment itself when it lives in the
            // same manager.
            if(fragment != this && fragment != null){
                ft.remove(fragment);
                isNeedChange = true;
            }
        }
        // Commits only when at least one fragment was removed.
        if(isNeedChange){//如果fragment容器有改变那么，提交
            ft.commit();
        }
    }



    /**
     * Old fragments are hidden rather than removed, so their state survives tab switches; a new
     * one is instantiated by class name with no arguments, tagged with the button's tag and stored
     * on the button for later shows.
     */
    private void doTabChanged(CourseNavigationButton oldTab, CourseNavigationButton newTab) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (oldTab != null) {
            if (oldTab.getFragment() != null)
                ft.hide(oldTab.getFragment());//隐藏老的fragment
        }
        if (newTab != null) {
            if (newTab.getFragment() == null) {
                Fragment fragment = Fragment.instantiate(context,
                        newTab.getClx().getName(), null);
                ft.add(containerId, fragment, newTab.getTag());
                newTab.setFragment(fragment);
            } else {
                ft.show(newTab.getFragment());//加载出来
            }
        }

        // commit schedules the transaction, which then runs on the main thread.
        ft.commit();
    }

    /**
     * Unlike doSelect, this does not change the buttons' selected state. When to has no fragment
     * yet, the new one is added without hiding from's fragment; the other two branches hide
     * from.getFragment(), so from must already have one there.
     */
    public void switchContent(CourseNavigationButton from,
                              CourseNavigationButton to) {

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        if (currentNavButton != to) {
            currentNavButton = to;
            if (to != null) {
                if (to.getFragment() == null) {
                    Fragment fragment = Fragment.instantiate(context,
                            to.getClx().getName(), null);
                    transaction.add(containerId, fragment, to.getTag());
                    to.setFragment(fragment);

                    transaction.commit();
                } else if (!to.getFragment().isAdded()) { // 先判断是否被add过
                    transaction.hide(from.getFragment())
                            .add(containerId, to.getFragment(), to.getTag()).commit(); // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    transaction.hide(from.getFragment()).show(to.getFragment())
                            .commit(); // 隐藏当前的fragment，显示下一个
                }
            }
        }
    }
    /**
     * 再次选中导航按钮的事件
     *
     * @param tab
     */
    private void onReselect(CourseNavigationButton tab) {
        // A repeat selection with no listener set does nothing.
        OnCourseNavigationReselectListener listener = onNavigationReselectListener;
        if (listener != null) {
            listener.onReselect(tab);
        }
    }

    public interface OnCourseNavigationReselectListener {
        void onReselect(CourseNavigationButton tab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the subscription stops a later event from calling doSelect on this destroyed
        // fragment.
        if(mRxManager!=null){
            mRxManager.clear();
        }
    }
}
