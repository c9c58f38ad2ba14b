/*
 * Builds a debug overlay that shows the QR and Wi-Fi state, session details, the reachability of
 * up to three server addresses, and a timestamped log of debug messages. The constructor fills
 * four placeholder URL and state slots, and `init` inflates the layout, wires the buttons,
 * subscribes to the RxManager events and starts the five-second `tick` loop. The
 * "event_debug_info" event fills the URL slots through `updataBaseInfo`. Each later `tick` starts
 * one probe thread per filled slot, and those threads write their result into `stateList`.
 * Detaching clears the subscriptions and the pending tick, and reattaching sets both up again.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.StringUtil;

import rx.functions.Action1;

public class DebugFloatingView extends RelativeLayout {

    private TextView base_info, state_1 ,state_2, state_3;
    private ListView message_listview;
    private ItemAdapter mItemAdapter;
    private LinearLayout info_layout, info_bg;
    private View close, debug_btn, change_bg;
    /**
     * The `checkUrlList` and `stateList` entries pair by index: slot 0 is the server host, 1 is
     * the cloud host and 2 is the socket URL. An empty URL means that slot is neither probed nor
     * shown.
     */
    private List<String> messageList, checkUrlList, stateList;
    private SimpleDateFormat mTimeFormat;
    private Context mContext;
    private RxManager mRxManager;
    private boolean tBg = true; //判断是否透明
    /**
     * Set on detach so that `onAttachedToWindow` knows it must resubscribe and restart the tick.
     * The first attach skips this because `init` has already done both.
     */
    private boolean mDetached = false;
    /**
     * A single Runnable instance is kept so that `onDetachedFromWindow` can remove exactly the
     * callback that `tick` posted.
     */
    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public DebugFloatingView(Context context) {
        super(context);
        mContext = context;
        messageList = new ArrayList<>();
        checkUrlList = new ArrayList<>();
        stateList = new ArrayList<>();

        //初始
        for (int i = 0; i < 4 ; i++) {
            checkUrlList.add("");
        }
        for (int i = 0; i < 4 ; i++) {
            stateList.add("【未连】");
        }

        init();
    }

    //初始化视图与点击事件
    private void init() {
        mRxManager = new RxManager();
        LayoutInflater.from(mContext).inflate(R.layout.debug_float_layout, this);
        base_info = (TextView) findViewById(R.id.base_info);
        state_1 = (TextView) findViewById(R.id.state_1);
        state_2 = (TextView) findViewById(R.id.state_2);
        state_3 = (TextView) findViewById(R.id.state_3);
        message_listview = (ListView) findViewById(R.id.message_listview);
        info_layout = (LinearLayout) findViewById(R.id.info_layout);
        close = findViewById(R.id.close);
        debug_btn = findViewById(R.id.debug_btn);
        change_bg = findViewById(R.id.change_bg);
        info_bg = (LinearLayout) findViewById(R.id.info_bg);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                info_layout.setVisibility(GONE);
                debug_btn.setVisibility(VISIBLE);
            }
        });

        debug_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                info_layout.setVisibility(VISIBLE);
                debug_btn.setVisibility(GONE);
            }
        });

        // Toggles the panel background between opaque white and a translucent colour. `tBg`
        // records which colour is currently applied, starting with true.
        change_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tBg) {
                    info_bg.setBackgroundColor(0xFFFFFFFF);
                    tBg = false;
                } else {
                    info_bg.setBackgroundColor(0x6000FFFF);
                    tBg = true;
                }

            }
        });

        // The panel starts hidden, so only `debug_btn` is visible until it is tapped.
        info_layout.setVisibility(GONE);

        mItemAdapter = new ItemAdapter();
        message_listview.setAdapter(mItemAdapter);

        addListen();
        tick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDetached) {
            mDetached = false;
            // A new RxManager is created because the previous one was cleared on detach.
            mRxManager = new RxManager();
            addListen();
            tick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mTickRunnable);
        mRxManager.clear();
        mDetached = true;
    }

    //监听调试事件
    private void addListen() {
        mRxManager.on("event_debug_info", new Action1<Object>() {
            @Override
            public void call(Object type) {
                updataBaseInfo();
            }
        });
        mRxManager.on("event_debug_message", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The timestamp is joined directly to the message with no separator, for example
                // "2000-01-01 12:00:00hello".
                messageList.add(getTime() + o);
                mItemAdapter.notifyDataSetChanged();
            }
        });
    }

    //时间
    private String getTime () {
        // The formatter is created lazily and reused. It is only called from the event callbacks
        // on this view.
        if (mTimeFormat == null) {
            mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        // `java.sql.Date` extends `java.util.Date`, so `SimpleDateFormat.format` accepts it.
        return mTimeFormat.format(new java.sql.Date(System.currentTimeMillis()));
    }

    //设置基本信息
    private void updataBaseInfo() {
        StringBuilder baseInfoBuilder = new StringBuilder();

        // Slots 0 and 1 are refreshed on every info event. Slot 2 is set only while
        // `LanServer.mGroup` is non-empty, so it keeps its last value once set.
        baseInfoBuilder.append("二维码信息：" + LanServer.mQRresult);
        baseInfoBuilder.append("\nwifi状态：" + getIp(mContext));

        checkUrlList.set(0,APIServiceManage.API_HOST);
        checkUrlList.set(1,APIServiceManage.API_HOST_CLOUD);

        if (!StringUtil.isEmpty(LanServer.mGroup)) {
            baseInfoBuilder.append("\nSOCKET组：" + LanServer.mGroup);
            baseInfoBuilder.append("\nTOKEN：" + TeacherApplication.getToken());
            checkUrlList.set(2,LanServer.SOCKET_URL);
        }

        base_info.setText(baseInfoBuilder.toString());
    }


    //每5秒检测各地址并刷新状态
    private void tick() {
        // The threads started here finish later. The labels below therefore show the states
        // written by probes from earlier ticks, which means the first tick still shows "【未连】".
        for (int i = 0; i < checkUrlList.size(); i++) {
            checkNet(i);
        }
        // A label is left untouched while its URL slot is empty, so the layout's own text stays
        // until `updataBaseInfo` fills the slot.
        if (!StringUtil.isEmpty(checkUrlList.get(0))) {
            state_1.setText("服务端地址："+checkUrlList.get(0)+stateList.get(0));
        }
        if (!StringUtil.isEmpty(checkUrlList.get(1))) {
            state_2.setText("云端地址："+checkUrlList.get(1)+stateList.get(1));
        }
        if (!StringUtil.isEmpty(checkUrlList.get(2))) {
            state_3.setText("SOCKET地址："+checkUrlList.get(2)+stateList.get(2));
        }

        // Reschedules itself every 5000 ms, which makes this a repeating loop until
        // `onDetachedFromWindow` removes the callback.
        base_info.postDelayed(mTickRunnable,5*1000);
    }

    //wifi状况
    public static String getIp(final Context context) {
        // Returns "" when Wi-Fi is neither connected nor connecting, and "wifi未开启" when the
        // adapter is disabled.
        String ip = "";
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifiState = wifi.getState();
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                ip = "wifi未开启";
            } else {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                        + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
            }
        }
        return ip;
    }

    //检测地址是否正常
    public void checkNet (final int key) {
        // `key` must be within 0–3, the pre-sized range of both lists.
        if(!StringUtil.isEmpty(checkUrlList.get(key))) {
            final String address = checkUrlList.get(key);
            // The probe runs on a new thread because a network connect is not allowed on the main
            // thread. Each call starts its own thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    URLConnection uc = null;
                    try {
                        URL url = new URL(address);
                        uc = url.openConnection();
                        // After a 3-second connect timeout the probe throws an IOException, which
                        // is recorded as "【超时】".
                        uc.setConnectTimeout(3000);
                        uc.connect();
                        stateList.set(key,"【连接】");
                    } catch (IOException e) {
                        e.printStackTrace();
                        stateList.set(key,"【超时】");
                    } finally {
                        // Only HTTP connections expose `disconnect`, so other URL schemes are left
                        // as they are.
                        if (uc instanceof HttpURLConnection) {
                            ((HttpURLConnection) uc).disconnect();
                        }
                    }
                }
            });
            t.start();
        }
    }

    //列表适配
    public class ItemAdapter extends BaseAdapter {

        /**
         * The adapter reads `messageList` directly, so every append must be followed by
         * `notifyDataSetChanged`, as the message listener does.
         */
        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView msgTv;
            // Recycled rows keep their TextView in the tag, which avoids calling `findViewById`
            // again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.debug_message_item_layout, null);
                msgTv = (TextView) convertView.findViewById(R.id.item_tv);
                convertView.setTag(msgTv);
            }else {
                msgTv = (TextView) convertView.getTag();
            }
            msgTv.setText((String)getItem(position));
            return convertView;
        }
    }
}
