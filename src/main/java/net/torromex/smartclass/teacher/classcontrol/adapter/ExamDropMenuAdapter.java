/*
 * Feeds a drop-down filter menu for exam questions. Each menu position gets a single-choice list:
 * the question source (two fixed entries), the question type (a placeholder with value 0 plus five
 * types valued 1 to 5), or course types. The menu layout depends only on how many titles are
 * given: one title shows just the type list, and two titles show source then type. Each list
 * selects its first row when it is built, and every pick is passed to the OnFilterDoneListener as
 * menu position, shown text and a value string.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.quamenix.info.libraryapi.net.bean.CourseTypeBean;
import com.quamenix.info.libraryapi.net.bean.ExamType;
import com.welsania.libraryui.filter.adapter.MenuAdapter;
import com.welsania.libraryui.filter.adapter.SimpleTextRightAdapter;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;
import com.welsania.libraryui.filter.interfaces.OnFilterItemClickListener;
import com.welsania.libraryui.filter.typeview.SingleListView;
import com.welsania.libraryui.filter.util.UIUtil;
import com.welsania.libraryui.filter.view.FilterRightCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public class ExamDropMenuAdapter implements MenuAdapter {
    private final Context mContext;
    private String[] mTitles;
    /**
     * Public and starts as an empty list; the course-type view reads it when it is built.
     */
    public List<CourseTypeBean> mCourseTypeList;
    public List<String> mExamFromList = new ArrayList<>();
    public List<ExamType> mExamTypeList = new ArrayList<>();
    private int mCurrIndex = 0;
    int dp;
    int dp_h;
    private OnFilterDoneListener onFilterDoneListener;

    public ExamDropMenuAdapter(Context context, String[] titles, List<CourseTypeBean> courseTypeList,
                               OnFilterDoneListener onFilterDoneListener) {
        mContext = context;
        this.onFilterDoneListener = onFilterDoneListener;
        mTitles = titles;
        mCourseTypeList = new ArrayList<>();
        mExamFromList.add("个人题库");
        mExamFromList.add("共享题库");

        // The first entry, with value 0, stands for "no type chosen"; the list is preselected on
        // it when the view is built.
        ExamType lastType = new ExamType();
        lastType.typeName = "题型";
        lastType.value = 0;
        mExamTypeList.add(lastType);
        ExamType examType = new ExamType();
        examType.typeName = "单选题";
        examType.value = 1;
        mExamTypeList.add(examType);
        examType = new ExamType();
        examType.typeName = "多选题";
        examType.value = 2;
        mExamTypeList.add(examType);
        examType = new ExamType();
        examType.typeName = "判断题";
        examType.value = 3;
        mExamTypeList.add(examType);
        examType = new ExamType();
        examType.typeName = "投票";
        examType.value = 4;
        mExamTypeList.add(examType);
        examType = new ExamType();
        examType.typeName = "主观题";
        examType.value = 5;
        mExamTypeList.add(examType);

        dp = UIUtil.dp(mContext, 15);
        dp_h = UIUtil.dp(mContext, 10);
    }

    @Override
    public int getMenuCount() {
        return mTitles.length;
    }

    @Override
    public String getMenuTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getBottomMargin(int position) {
        // Menu position 1 gets no bottom margin; every other position gets 60 dp.
        if (position == 1) {
            return 0;
        }
        return UIUtil.dp(mContext, 60);
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        View view = null;
        // Only one-title and two-title menus are handled; with any other count, or with a position
        // outside 0 and 1 for two titles, this returns null.
        if (mTitles.length==1){
            //只显示 题型呢一项
            view = createExamTypeView();
        }
        else if (mTitles.length==2){
            //显示默认 题库 和 题型 两项
            if (position==0){
                return createFromTypesListView();
            }
            else if (position==1){
                return createExamTypeView();
            }
        }

        return view;
    }

    private View createCourseTypesListView() {
        final SingleListView<CourseTypeBean> singleListView = new SingleListView<>(mContext)
                .adapter(new SimpleTextRightAdapter<CourseTypeBean>(null, mContext) {
                    @Override
                    public String provideText(CourseTypeBean courseTypeBean) {
                        return courseTypeBean.courseTypeName;
                    }

                    @Override
                    protected void initCheckedRightTextView(FilterRightCheckedTextView checkedTextView) {
                    }
                })
                .onItemClick(new OnFilterItemClickListener<CourseTypeBean>() {
                    @Override
                    public void onItemClick(CourseTypeBean item) {
                        // Course types are reported at menu position 0, with the course type id as
                        // the value.
                        onFilterDone(0, item.courseTypeName, item.courseTypeId + "");
                    }
                });
        // Selects the first row, and the performItemClick below selects it the way a tap would
        // once the list is filled.
        singleListView.setList(mCourseTypeList, 0);
        if (mCourseTypeList != null && mCourseTypeList.size() > 0) {
            singleListView.performItemClick(singleListView.getChildAt(0), 0,
                    singleListView.getItemIdAtPosition(0));
        }
        return singleListView;
    }

    private View createFromTypesListView() {
        final SingleListView<String> singleListView = new SingleListView<>(mContext)
                .adapter(new SimpleTextRightAdapter<String>(null, mContext) {
                    @Override
                    public String provideText(String typeBean) {
                        return typeBean;
                    }

                    @Override
                    protected void initCheckedRightTextView(FilterRightCheckedTextView checkedTextView) {
                    }
                })
                .onItemClick(new OnFilterItemClickListener<String>() {
                    @Override
                    public void onItemClick(String item) {
                        // The value is the picked entry's index in mExamFromList: the first entry
                        // gives "0" and the second gives "1". If there is no match, the loop ends
                        // at the size, which is clamped to the last index.
                        int index = 0;
                        for (String itemName : mExamFromList) {
                            if (itemName.equals(item)) {
                                break;
                            }
                            index++;
                        }
                        if (index >= mExamFromList.size()) {
                            index = mExamFromList.size() - 1;
                        }
                        onFilterDone(0, item, index + "");
                    }
                });
        singleListView.setList(mExamFromList, 0);
        if (mExamFromList != null && mExamFromList.size() > 0) {
            singleListView.performItemClick(singleListView.getChildAt(0), 0,
                    singleListView.getItemIdAtPosition(0));
        }
        return singleListView;
    }


    private View createExamTypeView() {
        final SingleListView<ExamType> singleListView = new SingleListView<>(mContext)
                .adapter(new SimpleTextRightAdapter<ExamType>(null, mContext) {
                    @Override
                    public String provideText(ExamType courseTypeBean) {
                        return courseTypeBean.typeName;
                    }

                    @Override
                    protected void initCheckedRightTextView(FilterRightCheckedTextView checkedTextView) {
                    }
                })
                .onItemClick(new OnFilterItemClickListener<ExamType>() {
                    @Override
                    public void onItemClick(ExamType item) {
                        // In a two-title menu the type list is menu position 1; with one title it
                        // is position 0. The value is the type number, for example "3" for the
                        // third real type.
                        onFilterDone(mTitles.length==2?1:0, item.typeName, item.value + "");
                    }
                });
        singleListView.setList(mExamTypeList, 0);
        // Preselects the placeholder entry with value 0 so the menu starts with no specific type.
        if (mExamTypeList != null && mExamTypeList.size() > 0) {
            singleListView.performItemClick(singleListView.getChildAt(0), 0,
                    singleListView.getItemIdAtPosition(0));
        }
        return singleListView;
    }

    private void onFilterDone(int position, String positionTitle, String urlValue) {
        // With no listener, picks are dropped without any report.
        if (onFilterDoneListener != null) {
            onFilterDoneListener.onFilterDone(position, positionTitle, urlValue);
        }
    }
}
