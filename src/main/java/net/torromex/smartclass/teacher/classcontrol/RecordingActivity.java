/*
 * Shows whether a class-recording device is available and lets the teacher start, pause, resume
 * and stop recording. The current recording state and elapsed time are read from the RecordHelper
 * singleton, while saved recordings come from LanServer's recordList. init picks the layout from
 * that state. When a device is present, it subscribes to bus events so later state, list and time
 * changes redraw the screen. Button clicks go through changeRecordState, which updates the
 * buttons, stores the new state in RecordHelper and sends it over LanServer.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.common.view.MyListView;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlRecord;
import net.torromex.smartclass.teacher.utils.DateUtil;
import net.torromex.smartclass.teacher.utils.RecordHelper;

import rx.functions.Action1;

public class RecordingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Assigned in onCreate and used by the adapter as the inflater context for each row.
     */
    private Context mContext;

    private View no_device_layout;
    private View have_device_layout;
    private View stop_btn;
    private View play_btn;
    private View pause_btn;
    private View continue_btn;

    private View state_icon;
    private TextView state_tv;
    private TextView time_tv;
    private TextView record_count_tv;
    private View record_layout;
    private MyListView record_listview;
    /**
     * Holds at most the first three entries of LanServer's recordList, and the adapter reads only
     * this list.
     */
    private List<ControlRecord> recordList;
    private MyListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // On API levels above 18 the status bar is made translucent and the
        // notification_bar_layout view is made visible.
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.notification_bar_layout).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.view_head2_ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        init();
    }

    /**
     * 初始化
     */
    private void init(){
        no_device_layout = findViewById(R.id.no_device_layout);
        have_device_layout = findViewById(R.id.have_device_layout);

        state_icon = findViewById(R.id.state_icon);
        state_tv = (TextView)findViewById(R.id.state_tv);

        record_layout = findViewById(R.id.record_layout);


        pause_btn = findViewById(R.id.pause_btn);
        pause_btn.setOnClickListener(this);
        play_btn = findViewById(R.id.play_btn);
        play_btn.setOnClickListener(this);
        stop_btn = findViewById(R.id.stop_btn);
        stop_btn.setOnClickListener(this);
        continue_btn = findViewById(R.id.continue_btn);
        continue_btn.setOnClickListener(this);

        time_tv = (TextView)findViewById(R.id.time_tv);
        record_count_tv = (TextView)findViewById(R.id.record_count_tv);
        record_listview = (MyListView)findViewById(R.id.record_listview);

        recordList = new ArrayList<>();
        adapter = new MyListViewAdapter();
        record_listview.setAdapter(adapter);
        // A state of -1 means no device was detected. In that branch no event subscriptions or
        // timer are set up, so the screen stays in the no-device layout for the life of this
        // activity.
        if(RecordHelper.getInstance().getRecordState() == -1){//判断录制的设备状态
            setLayoutState(-1);
        }else{
            // Layout 1 adds the saved-records section, and layout 0 hides it because there is
            // nothing to list.
            if(LanServer.getInstance().recordList.size() > 0){
                setLayoutState(1);
            }else{
                setLayoutState(0);
            }
            setRecordState(RecordHelper.getInstance().getRecordState());
            // The payload is cast to String. "state" re-reads the state from RecordHelper, "time"
            // redraws the clock, and "list" only shows the list when it is non-empty (it never
            // hides it again). Any other value is ignored.
            mRxManager.on("event_recording_change", new Action1<Object>() {
                @Override
                public void call(Object o) {
                    String msg = (String)o;
                    if("state".equals(msg)){
                        setRecordState(RecordHelper.getInstance().getRecordState());
                    }else if("list".equals(msg)){
                        if(LanServer.getInstance().recordList.size() > 0){
                            setLayoutState(1);
                        }
                    }else if("time".equals(msg)){
                        setCountTime();
                    }
                }
            });
            // Both of these events close the screen.
            mRxManager.on("inclass_ware_page", new Action1<Object>() {
                @Override
                public void call(Object o) {
                    finish();
                }
            });
            mRxManager.on("event_close_all_ppw", new Action1<Object>() {
                @Override
                public void call(Object o) {
                    finish();
                }
            });

            initTimer();
        }

    }
    /**
     * Draws the current elapsed time once. Later updates arrive through "time" events.
     */
    private void initTimer(){
        setCountTime();
    }

    private void setCountTime(){
        // The stored time is treated as milliseconds and truncated to whole seconds, so 61500
        // becomes 61 before being formatted by mSecondToHMS.
        time_tv.setText(DateUtil.mSecondToHMS((int)(RecordHelper.getInstance().getRecordTimeLong()/1000.0)));
    }
    
    /**
     * State -1 shows only the no-device layout. State 0 shows the device layout without records.
     * State 1 also shows records and refreshes the adapter. Other values change nothing.
     */
    private void setLayoutState(int state){
        if(state == -1){//检测不到设备
            have_device_layout.setVisibility(View.GONE);
            no_device_layout.setVisibility(View.VISIBLE);
        }else if(state == 0){//准备录制，没有录制列表
            have_device_layout.setVisibility(View.VISIBLE);
            no_device_layout.setVisibility(View.GONE);
            record_layout.setVisibility(View.GONE);
        }else if(state == 1){//准备录制，有录制列表
            have_device_layout.setVisibility(View.VISIBLE);
            no_device_layout.setVisibility(View.GONE);
            record_layout.setVisibility(View.VISIBLE);
            // The count shows the full size of LanServer's list while only three rows are listed.
            // With 5 records the text reads 5 and three rows appear.
            record_count_tv.setText(LanServer.getInstance().recordList.size() + "条视频保存记录");
            recordList.clear();
            // Copies indices 0 to 2 only. The loop still runs over the whole list but adds nothing
            // past the third entry.
            for(int i = 0; i < LanServer.getInstance().recordList.size(); i++){
                if(i < 3 ){
                    recordList.add(LanServer.getInstance().recordList.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * State 3 (continue) is shown exactly like 1 (recording). Any other value, such as -1, leaves
     * the buttons and label as they were.
     */
    private void setRecordState(int state){
        if(state == 0){//等待录制
            play_btn.setVisibility(View.VISIBLE);
            pause_btn.setVisibility(View.GONE);
            stop_btn.setVisibility(View.GONE);
            state_icon.setVisibility(View.GONE);
            continue_btn.setVisibility(View.GONE);
            state_tv.setText("等待录制");
        }else if(state == 1 || state == 3){//录制中
            play_btn.setVisibility(View.GONE);
            pause_btn.setVisibility(View.VISIBLE);
            stop_btn.setVisibility(View.VISIBLE);
            continue_btn.setVisibility(View.GONE);
            state_icon.setVisibility(View.VISIBLE);
            state_tv.setText("录制中");
        }else if(state == 2){//暂停录制
            play_btn.setVisibility(View.GONE);
            pause_btn.setVisibility(View.GONE);
            stop_btn.setVisibility(View.VISIBLE);
            continue_btn.setVisibility(View.VISIBLE);
            state_icon.setVisibility(View.GONE);
            state_tv.setText("暂停录制");
        }
    }

    /**
     *
     * 0：停止录制、1：录制、2：暂停、3：继续（录制）
     */
    @Override
    public void onClick(View view) {
        // Buttons are matched by reference. They map to 0 for stop, 1 for record, 2 for pause and
        // 3 for continue.
        if(view == stop_btn){
            changeRecordState(0);
        }else if(view == play_btn){
            changeRecordState(1);
        }else if(view == pause_btn){
            changeRecordState(2);
        }else if(view == continue_btn){
            changeRecordState(3);
        }
    }
    //改变录制的状态
    private void changeRecordState(int state){
        // The buttons are updated locally first, so the screen changes even before any reply. The
        // state is then stored in RecordHelper so other readers see it.
        setRecordState(state);
        RecordHelper.getInstance().setRecordState(state);
        Map<String,String> dataMap = new HashMap<>();
        // The state travels as a decimal string, so pausing sends the key "state" with the value
        // "2".
        dataMap.put("state",state + "");
        LanServer.getInstance().sendMsgToTeacherDirect(LanServer.EVENT_RECORD_CLASS,dataMap);
    }

    /**
     * Lists recordList, which setLayoutState refills before calling notifyDataSetChanged.
     */
    public class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int i) {
            return recordList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the row position as the id, since the entries carry no id of their own.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ListItem listItem = null;

            // A fresh row is inflated and its three TextViews are cached in a ListItem stored as
            // the view's tag. Recycled rows reuse that holder instead of searching again.
            if (convertView == null) {
                // Inflated without a parent, so the list view supplies the row's layout params.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.recording_item, null);
                listItem = new ListItem();

                listItem.start_time= (TextView) convertView.findViewById(R.id.start_time);
                listItem.end_time = (TextView) convertView.findViewById(R.id.end_time);
                listItem.count_time = (TextView) convertView.findViewById(R.id.count_time);

                convertView.setTag(listItem);// 给View添加一个格外的数据
            } else {
                listItem = (ListItem) convertView.getTag();// 把Holder取出来
            }
            // Start time, end time and duration text are shown exactly as stored on the
            // ControlRecord.
            listItem.start_time.setText(recordList.get(i).startTime);
            listItem.end_time.setText(recordList.get(i).endTime);
            listItem.count_time.setText(recordList.get(i).durationText);
            return convertView;
        }

        class ListItem {
            TextView start_time;
            TextView end_time;
            TextView count_time;
        }
    }
}
