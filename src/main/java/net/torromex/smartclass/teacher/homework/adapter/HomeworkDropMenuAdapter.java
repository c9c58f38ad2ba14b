/*
 * Supplies a filter drop-down menu whose titles come from the given array and whose panels list
 * TypeBean entries for classes and for states. getView builds a new single-choice list panel for
 * each position. Each panel clicks its first row as soon as it is built, so the listener gets a
 * default choice for that filter at once. All selections go through onFilterDone, which passes on
 * the menu position, the shown name and the typeId as text.
 */
package net.torromex.smartclass.teacher.homework.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.quamenix.info.libraryapi.net.bean.TypeBean;
import com.welsania.libraryui.filter.adapter.MenuAdapter;
import com.welsania.libraryui.filter.adapter.SimpleTextRightAdapter;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;
import com.welsania.libraryui.filter.interfaces.OnFilterItemClickListener;
import com.welsania.libraryui.filter.typeview.SingleListView;
import com.welsania.libraryui.filter.util.UIUtil;
import com.welsania.libraryui.filter.view.FilterRightCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkDropMenuAdapter implements MenuAdapter {
    private final Context mContext;
    private String[] mTitles;
    /**
     * Each list is a new ArrayList filled from the caller's list, so adding to or removing from
     * the caller's list later does not change these. A null argument makes addAll throw
     * NullPointerException in the constructor.
     */
    public List<TypeBean> mClassTypeList;
    public List<TypeBean> mStateTypeList;

    private OnFilterDoneListener onFilterDoneListener;
    int dp;
    int dp_h;

    public HomeworkDropMenuAdapter(Context context, String[] titles, List<TypeBean> classList, List<TypeBean> stateList, OnFilterDoneListener onListener) {
        mContext = context;
        mTitles = titles;
        onFilterDoneListener = onListener;
        mClassTypeList = new ArrayList<>();
        mClassTypeList.addAll(classList);
        mStateTypeList = new ArrayList<>();
        mStateTypeList.addAll(stateList);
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
        // Only the last menu gets no bottom margin; for two titles, position 0 returns 60dp in
        // pixels and position 1 returns 0.
        if (position == mTitles.length - 1) {
            return 0;
        } else {
            return UIUtil.dp(mContext, 60);
        }
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        // With one title, position is ignored and the state panel is returned. With two or more,
        // position 0 gives the class panel and 1 the state panel. Any other position returns the
        // container's existing child at that index, which Android gives as null when out of range.
        View view = parentContainer.getChildAt(position);
        if (mTitles.length > 1) {
            switch (position) {
                case 0:
                    view = createClassListView();
                    break;
                case 1:
                    view = createStateListView();
                    break;
            }
        } else {
            view = createStateListView();
        }
        return view;
    }

    /**
     * 全部班级列表
     */
    private View createClassListView() {
        SingleListView<TypeBean> view = new SingleListView<TypeBean>(mContext)
                .adapter(new SimpleTextRightAdapter<TypeBean>(null, mContext) {
                    @Override
                    public String provideText(TypeBean typeBean) {
                        return typeBean.typeName;
                    }

                    @Override
                    protected void initCheckedRightTextView(FilterRightCheckedTextView checkedRightTextView) {

                    }

                })
                .onItemClick(new OnFilterItemClickListener<TypeBean>() {
                    @Override
                    public void onItemClick(TypeBean item) {
                        // The class panel always reports itself as menu position 0.
                        onFilterDone(0, item.typeName, item.typeId + "");
                    }
                });

        view.setList(mClassTypeList, -1);
        if (mClassTypeList!=null&&mClassTypeList.size()>0){
            // Clicking the first row makes the first class the initial choice and sends it through
            // onFilterDone. On an empty list no click is made, and nothing is reported.
            view.performItemClick(view.getChildAt(0),0,view.getItemIdAtPosition(0));
        }
        return view;
    }

    /**
     * 状态列表
     */
    private View createStateListView() {
        SingleListView<TypeBean> view = new SingleListView<TypeBean>(mContext)
                .adapter(new SimpleTextRightAdapter<TypeBean>(null, mContext) {
                    @Override
                    public String provideText(TypeBean typeBean) {
                        return typeBean.typeName;
                    }

                    @Override
                    protected void initCheckedRightTextView(FilterRightCheckedTextView checkedRightTextView) {

                    }

                })
                .onItemClick(new OnFilterItemClickListener<TypeBean>() {
                    @Override
                    public void onItemClick(TypeBean item) {
                        // Reports position 1 when there are two or more menus and 0 when the state
                        // panel is the only one, which matches the position getView builds it for.
                        onFilterDone(mTitles.length>1?1:0, item.typeName, item.typeId + "");
                    }
                });

        view.setList(mStateTypeList, -1);
        if (mStateTypeList!=null&&mStateTypeList.size()>0){
            view.performItemClick(view.getChildAt(0),0,view.getItemIdAtPosition(0));
        }
        return view;
    }


    /**
     * Does nothing without a listener. The value passed on is the typeId turned into text, so
     * typeId 7 arrives as "7".
     */
    private void onFilterDone(int position, String positionTitle, String urlValue) {
        if (onFilterDoneListener != null) {
            onFilterDoneListener.onFilterDone(position, positionTitle, urlValue);
        }
    }

}
