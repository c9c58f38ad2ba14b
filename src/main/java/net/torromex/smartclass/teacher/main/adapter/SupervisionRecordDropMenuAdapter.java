/*
 * Supplies a filter menu with four panels: college, evaluation status, building and room, and date
 * range. The tab titles come from the caller. The constructor prepends an all-colleges entry and a
 * synthetic all-rooms building, both with id -1, to copies of the given lists. getView builds a
 * new panel on each request, and each single-column panel starts by performing a click on its
 * first row. Every pick calls onFilterDone with the panel index, the visible text and a value
 * string.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.quamenix.info.libraryapi.net.bean.AcdemyBean;
import com.quamenix.info.libraryapi.net.bean.RoomBean;
import com.quamenix.info.libraryapi.net.bean.RoomsBean;
import com.welsania.libraryui.filter.adapter.MenuAdapter;
import com.welsania.libraryui.filter.adapter.SimpleTextAdapter;
import com.welsania.libraryui.filter.adapter.SimpleTextRightAdapter;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;
import com.welsania.libraryui.filter.interfaces.OnFilterItemClickListener;
import com.welsania.libraryui.filter.typeview.DoubleListView;
import com.welsania.libraryui.filter.typeview.SingleListView;
import com.welsania.libraryui.filter.util.UIUtil;
import com.welsania.libraryui.filter.view.FilterCheckedTextView;
import com.welsania.libraryui.filter.view.FilterRightCheckedTextView;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.utils.CommonStudyUtil;

public class SupervisionRecordDropMenuAdapter implements MenuAdapter {
    int dp;
    int dp_h;
    /**
     * Texts of the evaluation panel. The value sent is computed from this array, so reordering it
     * changes what each choice sends.
     */
    private String[] evaluationTypes = {"全部视频", "已评价", "未评价"};
    /**
     * Texts of the date panel. The value sent depends on their order in the same way as
     * evaluationTypes.
     */
    private String[] dateModes = {"全部日期", "最近7日", "最近15日", "最近30日",};
    private final Context mContext;
    /**
     * The number of titles sets getMenuCount. The constructor reads indexes 0 and 2, so fewer than
     * three titles throws ArrayIndexOutOfBoundsException.
     */
    private String[] mTitles;
    public List<AcdemyBean> mCollegeList;
    public List<RoomsBean> mRoomList;
    private OnFilterDoneListener onFilterDoneListener;

    public SupervisionRecordDropMenuAdapter(Context context, String[] tabTexts, List<AcdemyBean> collegeList, List<RoomsBean> roomList, OnFilterDoneListener onFilterDoneListener) {

        mContext = context;
        mTitles = tabTexts;
        this.onFilterDoneListener = onFilterDoneListener;

        mCollegeList = new ArrayList<>();
        AcdemyBean acdemyBean = new AcdemyBean();
        acdemyBean.acdemyId = -1;
        // The all-colleges entry reuses the first tab's title as its name, so picking it reports
        // that title with "-1".
        acdemyBean.acdemyName = tabTexts[0];
        mCollegeList.add(acdemyBean);
        mCollegeList.addAll(collegeList);

        mRoomList = new ArrayList<>();
        RoomsBean roomsBean = new RoomsBean();
        // The third tab title names the synthetic building. Its only room has the fixed name
        // "全部教室" and id -1.
        roomsBean.buildingName = mTitles[2];
        roomsBean.buildingId = -1;
        roomsBean.rooms = new ArrayList<>();
        RoomBean roomInfo = new RoomBean();
        roomInfo.roomId = -1;
        roomInfo.roomName = "全部教室";
        roomInfo.isCurrent = true;
        roomsBean.rooms.add(roomInfo);
        mRoomList.add(roomsBean);
        mRoomList.addAll(roomList);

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
        // The last tab gets no bottom margin and the others get 60dp. With four titles, only
        // position 3 gets 0.
        return position == mTitles.length - 1 ? 0 : UIUtil.dp(mContext, 60);
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        // Positions 0 to 3 get a newly built panel on every call. Any other position returns the
        // container's existing child at that index, or null when there is none.
        View view = parentContainer.getChildAt(position);
        switch (position) {
            case 0:
                view = createCollegeListView();
                break;
            case 1:
                view = createEvaluationListView();
                break;
            case 2:
                view = createRoomListView();
                break;
            case 3:
                view = createDateListView();
                break;
            default:
        }
        return view;
    }

    private View createCollegeListView() {
        // College rows take 15dp left padding and 10dp top and bottom padding from the fields set
        // in the constructor.
        SingleListView<AcdemyBean> listView = new SingleListView<AcdemyBean>(mContext)
                .adapter(new SimpleTextRightAdapter<AcdemyBean>(null, mContext) {
                    @Override
                    public String provideText(AcdemyBean collegeBean) {
                        return collegeBean.acdemyName;
                    }

                    @Override
                    protected void initCheckedRightTextView(FilterRightCheckedTextView checkedTextView) {
                        checkedTextView.setPadding(dp, dp_h, 0, dp_h);
                    }
                })
                .onItemClick(new OnFilterItemClickListener<AcdemyBean>() {
                    @Override
                    public void onItemClick(AcdemyBean collegeBean) {
                        onFilterDone(0, collegeBean.acdemyName, collegeBean.acdemyId + "");
                    }
                });
        // Fills the list with no preset row, then performs a click on row 0 through the
        // AdapterView click path so the first entry is the starting choice.
        listView.setList(mCollegeList, -1);
        View view = listView.getChildAt(0);
        listView.performItemClick(view, 0, listView.getItemIdAtPosition(0));
        return listView;
    }

    private View createEvaluationListView() {
        SingleListView<String> listView = new SingleListView<String>(mContext)
                .adapter(new SimpleTextRightAdapter<String>(null, mContext) {
                    @Override
                    public String provideText(String textStr) {
                        return textStr;
                    }

                    @Override
                    protected void initCheckedRightTextView(FilterRightCheckedTextView checkedTextView) {

                    }
                })
                .onItemClick(new OnFilterItemClickListener<String>() {
                    @Override
                    public void onItemClick(String textStr) {
                        // The value is the result of CommonStudyUtil.getStringIndex over
                        // evaluationTypes and the tapped text, turned into a string, rather than
                        // the label itself.
                        onFilterDone(1, textStr, CommonStudyUtil.getStringIndex(evaluationTypes, textStr) + "");
                    }
                });
        List<String> list = new ArrayList<>();
        // setList takes a List, so the array is copied entry by entry in its order.
        for (int i = 0; i < evaluationTypes.length; i++) {
            list.add(evaluationTypes[i]);
        }
        listView.setList(list, -1);
        View view = listView.getChildAt(0);
        listView.performItemClick(view, 0, listView.getItemIdAtPosition(0));
        return listView;
    }

    private View createRoomListView() {
        DoubleListView<RoomsBean, RoomBean> doubleListView = new DoubleListView<RoomsBean, RoomBean>(mContext)
                .leftAdapter(new SimpleTextAdapter<RoomsBean>(null, mContext) {
                    @Override
                    public String provideText(RoomsBean roomsBean) {
                        return roomsBean.buildingName;
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        checkedTextView.setPadding(dp, dp_h, 0, dp_h);
                    }
                })
                .onLeftItemClickListener(new DoubleListView.OnLeftItemClickListener<RoomsBean, RoomBean>() {
                    @Override
                    public List<RoomBean> provideRightList(RoomsBean item, int position) {
                        // Indexes mRoomList by the clicked position, so the left column must hold
                        // exactly mRoomList in order.
                        return mRoomList.get(position).rooms;
                    }
                })
                .rightAdapter(new SimpleTextAdapter<RoomBean>(null, mContext) {
                    @Override
                    public String provideText(RoomBean roomBean) {
                        return roomBean.roomName;
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        checkedTextView.setPadding(dp, dp_h, 0, dp_h);
                    }

                })
                .onRightItemClickListener(new DoubleListView.OnRightItemClickListener<RoomsBean, RoomBean>() {
                    @Override
                    public void onRightItemClick(RoomsBean roomsBean, RoomBean roomBean) {
                        // The room id is sent as text, "-1" for the synthetic all-rooms room.
                        onFilterDone(2, roomBean.roomName, roomBean.roomId + "");
                    }
                });
        doubleListView.setLeftList(mRoomList, 0);
        // The right column starts on the synthetic building's single room, to match left index 0.
        doubleListView.setRightList(mRoomList.get(0).rooms, 0);
        return doubleListView;
    }

    private View createDateListView() {
        SingleListView<String> listView = new SingleListView<String>(mContext)
                .adapter(new SimpleTextRightAdapter<String>(null, mContext) {
                    @Override
                    public String provideText(String textStr) {
                        return textStr;
                    }

                    @Override
                    protected void initCheckedRightTextView(FilterRightCheckedTextView checkedTextView) {
                        // Date rows use 15dp on top and bottom, taller than the 10dp of the
                        // college and room rows. The size is converted again on each row setup.
                        int dp15 = UIUtil.dp(mContext, 15);
                        checkedTextView.setPadding(dp15, dp15, 0, dp15);
                    }
                })
                .onItemClick(new OnFilterItemClickListener<String>() {
                    @Override
                    public void onItemClick(String textStr) {
                        // Same value rule as the evaluation panel, but looked up in dateModes.
                        onFilterDone(3, textStr, CommonStudyUtil.getStringIndex(dateModes, textStr) + "");

                    }
                });
        List<String> list = new ArrayList<>();
        for (int i = 0; i < dateModes.length; i++) {
            list.add(dateModes[i]);
        }
        listView.setList(list, -1);
        View view = listView.getChildAt(0);
        listView.performItemClick(view, 0, listView.getItemIdAtPosition(0));
        return listView;
    }

    /**
     * The listener may be null, and picks are then not reported.
     */
    private void onFilterDone(int position, String positionTitle, String urlValue) {
        if (onFilterDoneListener != null) {
            onFilterDoneListener.onFilterDone(position, positionTitle, urlValue);
        }
    }
}
