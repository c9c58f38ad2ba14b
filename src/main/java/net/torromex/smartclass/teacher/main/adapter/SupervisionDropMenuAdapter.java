/*
 * Supplies a single drop-down filter menu whose panel is a two-column list, with buildings on the
 * left and the chosen building's rooms on the right. The constructor puts a synthetic "全部"
 * building ahead of the caller's buildings. That building holds one "全部" room, and both have id
 * -1, so the first entry means no room filter. The panel view is built once and reused, and each
 * request resets both columns to that first entry. Picking a room reports menu 0, the room name
 * and its id as text to the filter listener.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.quamenix.info.libraryapi.net.bean.RoomBean;
import com.quamenix.info.libraryapi.net.bean.RoomsBean;
import com.welsania.libraryui.filter.adapter.MenuAdapter;
import com.welsania.libraryui.filter.adapter.SimpleTextAdapter;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;
import com.welsania.libraryui.filter.typeview.DoubleListView;
import com.welsania.libraryui.filter.util.UIUtil;
import com.welsania.libraryui.filter.view.FilterCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public class SupervisionDropMenuAdapter implements MenuAdapter {
    /**
     * Left padding of the list rows, 15dp converted to pixels once in the constructor. dp_h holds
     * the 10dp top and bottom padding.
     */
    int dp;
    int dp_h;
    private final Context mContext;
    /**
     * Created by the first getView and kept for all later calls.
     */
    public DoubleListView<RoomsBean, RoomBean> doubleListView;
    private int mCurrIndex = 0;
    public List<RoomsBean> mRoomList;
    private OnFilterDoneListener onFilterDoneListener;
    /**
     * Title of the one menu. Nothing here changes it after a pick, so it stays "全部".
     */
    private String mTitles;

    public SupervisionDropMenuAdapter(Context context, List<RoomsBean> roomList, int currRoomIndex, OnFilterDoneListener onFilterDoneListener) {
        // A fresh list, so prepending the synthetic entry does not modify the caller's list. The
        // RoomsBean objects themselves are shared.
        mRoomList = new ArrayList<>();
        mContext = context;
        this.mCurrIndex = currRoomIndex;
        this.onFilterDoneListener = onFilterDoneListener;
        mTitles = "全部";
        RoomsBean roomsBean = new RoomsBean();
        roomsBean.buildingName = "全部";
        roomsBean.buildingId = -1;
        roomsBean.rooms = new ArrayList<>();
        RoomBean roomInfo = new RoomBean();
        roomInfo.roomId = -1;
        roomInfo.roomName = "全部";
        roomInfo.isCurrent = true;
        roomsBean.rooms.add(roomInfo);
        mRoomList.add(roomsBean);
        mRoomList.addAll(roomList);

        dp = UIUtil.dp(mContext, 15);
        dp_h = UIUtil.dp(mContext, 10);
    }


    @Override
    public int getMenuCount() {
        return 1;
    }

    @Override
    public String getMenuTitle(int position) {
        return mTitles;
    }

    @Override
    public int getBottomMargin(int position) {
        // Position 1 gets no margin. Any other position, including the single menu's 0, gets 60dp.
        return position == 1 ? 0 : UIUtil.dp(mContext, 60);
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        return createRoomDoubleListView();
    }


    private View createRoomDoubleListView() {
        if (null == doubleListView) {

            doubleListView = new DoubleListView<RoomsBean, RoomBean>(mContext)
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
                            // Looks up by the clicked index rather than the passed item, which
                            // relies on the left column holding exactly mRoomList in order.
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
                        public void onRightItemClick(RoomsBean roomsBean, RoomBean selectedRoom) {
                            // The id is sent as text, so the synthetic room yields "-1".
                            onFilterDone(0, selectedRoom.roomName, selectedRoom.roomId + "");
                        }
                    });
        }
        doubleListView.setLeftList(mRoomList, 0);

        // The right column must match the left selection, so both are set to index 0 together.
        doubleListView.setRightList(mRoomList.get(0).rooms, 0);

        return doubleListView;
    }

    private void onFilterDone(int position, String positionTitle, String urlValue) {
        if (onFilterDoneListener != null) {
            onFilterDoneListener.onFilterDone(position, positionTitle, urlValue);
        }
    }
}
