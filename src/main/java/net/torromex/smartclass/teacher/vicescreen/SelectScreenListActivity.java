/*
 * Shows the list of LAN screens in a dialog, lets the teacher pick one, and reports the choice for
 * the feature named by the "select_type" intent extra. The activity creates or reuses a
 * SelectScreenListDialog, picks which LanServer screen list to show, subscribes to RxManager
 * events that refresh or close the list, and starts a 6 second timer that ends the loading state.
 * The activity and its nested dialog share state through static fields: select_type,
 * screenInfoList, isFirstStart, the timer and the listener. Confirming caches the chosen
 * ScreenInfo, posts "vicescreen_select_type" and, for picture_to_screen only, calls the registered
 * listener.
 */
package net.torromex.smartclass.teacher.vicescreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.welsania.libraryutils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseFragmentActivity;
import net.torromex.smartclass.teacher.common.view.AVLoadingIndicatorView;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.ScreenInfo;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

/**
 * @Description 副屏列表
 */

public class SelectScreenListActivity extends BaseFragmentActivity {
    /**
     * Static bus shared by the activity and the dialog. onCreate registers two subscriptions on it
     * and onDestroy calls clear on it.
     */
    protected static RxManager mRxManager = new RxManager();
    /**
     * Height in pixels of 200dp, computed in onCreate. updateGridViewLayoutParams uses it as the
     * fixed grid height once there are more than 3 screens.
     */
    public static int dp_200 = 0;
    /**
     * Lets refreshList preselect the application's current screen only once. It is set false after
     * that preselection and set back to true on end of class, on dismiss and on confirm.
     */
    private static boolean isFirstStart = true;
    /**
     * Mode taken from the intent extra; it must be non-null because equals is called on it.
     * "classroom_function_file_upload", "classroom_function_picture_to_screen" and
     * "classroom_function_screen_sync" each get their own handling, and any other value takes the
     * default branches.
     */
    private static String select_type;
    /**
     * Holds a reference to one of the LanServer lists, not a copy. The adapter reads it on every
     * call, so when refreshList reassigns it the grid shows the new list.
     */
    private static List<ScreenInfo> screenInfoList = new ArrayList<>();
    private static CountDownTimer mCountDownTimer;
    /**
     * Static, so a listener set through setmListener stays in place across activity instances
     * until it is replaced.
     */
    private static SelectScreenListener mListener;
    protected SelectScreenListDialog mSelectScreenListDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before anything below, because both the list choice and the dialog depend
        // on it.
        select_type = getIntent().getStringExtra("select_type");
        dp_200 = ScreenUtil.dip2px(this, 200);
        // File upload reads LanServer.mScreenInfoList2; every other mode reads
        // LanServer.mScreenInfoList.
        if (select_type.equals("classroom_function_file_upload")) {
            screenInfoList = LanServer.mScreenInfoList2;
        } else {
            screenInfoList = LanServer.mScreenInfoList;
        }
        // After the activity is recreated, the fragment manager may still hold the dialog under
        // this tag. Reusing it avoids showing a second dialog.
        mSelectScreenListDialog = (SelectScreenListDialog) getSupportFragmentManager()
                .findFragmentByTag(SelectScreenListDialog.class.getName());
        if (mSelectScreenListDialog == null) {
            mSelectScreenListDialog = new SelectScreenListDialog();
            mSelectScreenListDialog.show(getSupportFragmentManager(), SelectScreenListDialog.class.getName());
        }
        // When the class ends, the dialog is closed and the shadow is hidden. isFirstStart is
        // reset so the next opening preselects a screen again.
        mRxManager.on("lannet_event_endclass", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mSelectScreenListDialog.dismiss();
                mRxManager.post("event_hide_background_shadow", "");
                isFirstStart = true;
                finish();
            }
        });
        // Posted when the screen list changes; it redraws the grid and may end the loading state.
        mRxManager.on("vice_screen_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mSelectScreenListDialog.refreshList();
            }
        });
        // Started after the dialog exists, because onFinish calls into mSelectScreenListDialog.
        mDownTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores the current configuration in LanServer each time the activity resumes.
        LanServer.configuration = this.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and above the toast is shown at most once, because the flag is cleared
            // right after it is shown.
            if (LanServer.isShowBackstageToast) {//oreo
                ToastUtil.showToast(this, "请前往设置开启授课助手后台运行", 5);
                LanServer.isShowBackstageToast = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs for 6000 ms with 1000 ms ticks, but only onFinish does anything. refreshList cancels
     * the timer once any screen arrives, so the empty-list tips appear only if no screen is listed
     * within 6 seconds.
     */
    private void mDownTime() {
        mCountDownTimer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onFinish() {
                mSelectScreenListDialog.hideLoading();
            }
        }.start();

    }

    /**
     * Static, so it can be called before the activity starts. Only the picture_to_screen mode
     * calls the listener.
     */
    public static void setmListener(SelectScreenListener mListener) {
        SelectScreenListActivity.mListener = mListener;
    }

    /**
     * 副屏列表
     */
    public static class SelectScreenListDialog extends AppCompatDialogFragment implements View.OnClickListener {


        private TextView tvCancle;
        private TextView tvConfirm;
        private ScreenAdapter screenAdapter;
        private GridView gwScreen;
        private TextView tvClassRoomName;
        private TextView tvTips;
        private LinearLayout layout_loading;
        private AVLoadingIndicatorView loadingIndicatorView;
        /**
         * The current selection; null means nothing is selected and confirm stays disabled.
         * Selections are matched by screenId, not by object identity.
         */
        public ScreenInfo mSelectScreenInfo;
        /**
         * Set in onAttach only when the host is SelectScreenListActivity. onDismiss clears it, so
         * that dismiss work runs at most once.
         */
        private SelectScreenListActivity mActivity;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The window is set up before the layout is inflated: no title, a transparent
            // background and a left/right animation.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_style_left_and_right);

            View view = inflater.inflate(R.layout.dialog_select_screen_list, container, false);
            tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
            tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
            tvTips = (TextView) view.findViewById(R.id.tv_tips);
            tvClassRoomName = (TextView) view.findViewById(R.id.tv_class_room_name);
            gwScreen = (GridView) view.findViewById(R.id.gw_screen);
            layout_loading = (LinearLayout) view.findViewById(R.id.layout_loading);
            loadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
            loadingIndicatorView.setIndicatorColor(Color.BLACK);

            tvCancle.setOnClickListener(this);
            tvConfirm.setOnClickListener(this);
            // The classroom line is shown only when LanServer has a classroom bean.
            if (LanServer.mClassRoomBean != null) {
                tvClassRoomName.setText(" 当前位于" + LanServer.mClassRoomBean.roomName);
                tvClassRoomName.setVisibility(View.VISIBLE);
            } else {
                tvClassRoomName.setVisibility(View.GONE);
            }

            screenAdapter = new ScreenAdapter(getActivity());
            gwScreen.setAdapter(screenAdapter);
            // The first refresh is delayed 100 ms so it runs after onCreateView has returned and
            // tvConfirm, layout_loading and the grid are all assigned.
            gwScreen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            }, 100);
            getDialog().setCanceledOnTouchOutside(false);
            // Consuming KEYCODE_BACK and turning off outside touches leaves cancel, confirm and
            // the end-class event as the only ways to close the list.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            // Confirm stays disabled until refreshList or a tap selects a screen.
            tvConfirm.setClickable(false);
            gwScreen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ScreenInfo itemInfo = screenInfoList.get(position);
                    // Tapping the screen that is already selected clears the selection and
                    // disables confirm again.
                    if (mSelectScreenInfo != null && mSelectScreenInfo.screenId.equals(itemInfo.screenId)) {
                        mSelectScreenInfo = null;
                        tvConfirm.setBackgroundResource(R.drawable.textview_style_bottom_right_gray);
                        tvConfirm.setClickable(false);
                        screenAdapter.notifyDataSetChanged();
                    } else {
                        // A screen drawn as forbidden cannot be chosen: confirm is disabled,
                        // the main screen in file upload mode also gets a toast, and
                        // mSelectScreenInfo keeps whatever it held before.
                        if (isForbidden(itemInfo)) {
                            tvConfirm.setBackgroundResource(R.drawable.textview_style_bottom_right_gray);
                            tvConfirm.setClickable(false);
                            if (LanServer.mainScreenId.equals(itemInfo.screenId) && select_type.equals("classroom_function_file_upload")) {
                                ToastUtil.showShort(mActivity, itemInfo.screenName + mActivity.getResources().getString(R.string.classroom_select_screen_status_3));
                            }
                        } else {
                            mSelectScreenInfo = itemInfo;
                            tvConfirm.setBackgroundResource(R.drawable.textview_style_bottom_right_white);
                            tvConfirm.setClickable(true);
                        }
                        screenAdapter.notifyDataSetChanged();

                    }

                }
            });
            return view;
        }

        /**
         * Closing the dialog also finishes the host activity with no transition animation and
         * hides the background shadow. mActivity is set to null so this block runs only once.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (mActivity != null) {
                mActivity.finish();
                mRxManager.post("event_hide_background_shadow", "");
                isFirstStart = true;
                mActivity.overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
                mActivity = null;
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof SelectScreenListActivity) {
                mActivity = (SelectScreenListActivity) context;
            }
        }

        /**
         * Cancel calls the listener only in picture_to_screen mode; other modes just close the
         * dialog.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancle:
                    if (mListener != null && select_type.equals("classroom_function_picture_to_screen")) {
                        mListener.onCancel(select_type);
                    }
                    dismiss();
                    break;
                case R.id.tv_confirm:
                    if (mSelectScreenInfo != null) {
                        // Confirm is disabled for 2000 ms so a double tap cannot run the confirm
                        // steps twice.
                        tvConfirm.setClickable(false);
                        tvConfirm.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvConfirm.setClickable(true);
                            }
                        }, 2000);
                        // finish is called inside onDismiss, but it does not stop this method, so
                        // the cache write and the posts below still run.
                        dismiss();
                        // The selection is cached unless it matches the application's current
                        // screen bean. For example, with a bean screenId of "A", choosing "A"
                        // leaves the cache unchanged and choosing "B" stores B.
                        if (TeacherApplication.getScreenInfoBean() != null) {
                            if (!TeacherApplication.getScreenInfoBean().screenId.equals(mSelectScreenInfo.screenId)) {
                                CacheUtils.getInstance().getACache().put("constant_teacher_select_screen_abcdefaaea", mSelectScreenInfo);
                            }
                        } else {
                            CacheUtils.getInstance().getACache().put("constant_teacher_select_screen_abcdefaaea", mSelectScreenInfo);
                        }

                        mRxManager.post("vicescreen_select_type", select_type);
                        if (mListener != null && select_type.equals("classroom_function_picture_to_screen")) {
                            mListener.onConfirm(select_type);
                        }

                        isFirstStart = true;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Only tablets get a custom size: half the display width with wrapped height, so a 1920 px
         * wide display gives a 960 px dialog.
         */
        @Override
        public void onStart() {
            super.onStart();

            Dialog dialog = getDialog();
            if (dialog != null) {
                boolean isTablet = TeacherApplication.isTablet();
                if (isTablet) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int width = (int) (dm.widthPixels * 0.5);
                    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setLayout(width, height);
                }
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        /**
         * Reads the static screenInfoList on every call, so the grid follows the list that
         * refreshList last assigned.
         */
        public class ScreenAdapter extends BaseAdapter {
            Context mContext;

            public ScreenAdapter(Context pContext) {
                mContext = pContext;
            }

            @Override
            public int getCount() {
                // A null list counts as zero items.
                return screenInfoList == null ? 0 : screenInfoList.size();
            }

            @Override
            public Object getItem(int position) {
                return screenInfoList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Reuses row views through a ScreenItem holder kept in the view tag. Each row shows a
             * main or vice badge, then a checkbox state of selected, normal or forbidden that
             * depends on select_type.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ScreenItem itemView;
                if (convertView == null) {
                    itemView = new ScreenItem();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_select_screen_item, null);

                    itemView.iv_screen_bg = (ImageView) convertView.findViewById(R.id.iv_screen_bg);
                    itemView.iv_screen_check = (ImageView) convertView.findViewById(R.id.iv_screen_check);
                    itemView.iv_screen_main = (ImageView) convertView.findViewById(R.id.iv_screen_main);
                    itemView.iv_screen_vice = (ImageView) convertView.findViewById(R.id.iv_screen_vice);
                    itemView.tv_screen_name = (TextView) convertView.findViewById(R.id.tv_screen_name);

                    convertView.setTag(itemView);
                } else {
                    itemView = (ScreenItem) convertView.getTag();
                }
                ScreenInfo itemInfo = screenInfoList.get(position);
                if (LanServer.mainScreenId.equals(itemInfo.screenId)) {
                    itemView.iv_screen_vice.setVisibility(View.GONE);
                    itemView.iv_screen_main.setVisibility(View.VISIBLE);
                } else {
                    itemView.iv_screen_main.setVisibility(View.GONE);
                    itemView.iv_screen_vice.setVisibility(View.VISIBLE);
                }

                itemView.tv_screen_name.setText(itemInfo.screenName);

                // Picture to screen greys out screens with a nonzero pixmapBusy; screen sync does
                // the same with mirrorBusy; every other mode greys out the main screen.
                if (select_type.equals("classroom_function_picture_to_screen")) {//传快照
                    if (itemInfo.pixmapBusy == 0) {
                        if (mSelectScreenInfo != null && mSelectScreenInfo.screenId.equals(itemInfo.screenId)) {
                            itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_sel);
                            itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_sel);
                        } else {
                            itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_nor);
                            itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_nor);
                        }
                    } else {
                        itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_nor);
                        itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_forbidden);
                    }
                } else if (select_type.equals("classroom_function_screen_sync")) {

                    if (itemInfo.mirrorBusy == 0) {
                        if (mSelectScreenInfo != null && mSelectScreenInfo.screenId.equals(itemInfo.screenId)) {
                            itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_sel);
                            itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_sel);
                        } else {
                            itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_nor);
                            itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_nor);
                        }
                    } else {
                        itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_nor);
                        itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_forbidden);
                    }
                } else {
                    if (LanServer.mainScreenId.equals(itemInfo.screenId)) {
                        itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_nor);
                        itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_forbidden);
                    } else {

                        if (mSelectScreenInfo != null && mSelectScreenInfo.screenId.equals(itemInfo.screenId)) {
                            itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_sel);
                            itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_sel);
                        } else {
                            itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_nor);
                            itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_nor);
                        }
                    }
                }
                // Picture to screen overrides the busy state above for the main screen and always
                // draws it as selectable. This matches isForbidden, which never forbids the main
                // screen in this mode.
                if (LanServer.mainScreenId.equals(itemInfo.screenId) && select_type.equals("classroom_function_picture_to_screen")) {//传快照主屏
                    if (mSelectScreenInfo != null && mSelectScreenInfo.screenId.equals(itemInfo.screenId)) {
                        itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_sel);
                        itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_sel);
                    } else {
                        itemView.iv_screen_bg.setBackgroundResource(R.drawable.ic_screen_bg_nor);
                        itemView.iv_screen_check.setBackgroundResource(R.drawable.ic_screen_checkbox_nor);
                    }
                }
                return convertView;
            }

            /**
             * Holder for one row's views, stored in the row's tag by getView.
             */
            public class ScreenItem {
                ImageView iv_screen_bg;
                ImageView iv_screen_check;
                ImageView iv_screen_main;
                ImageView iv_screen_vice;
                TextView tv_screen_name;

            }
        }

        /**
         * Chooses by mode. In picture to screen, a vice screen with pixmapBusy 1 is forbidden but
         * the main screen with pixmapBusy 1 is not. In screen sync, only mirrorBusy matters. In
         * any other mode, only the main screen is forbidden.
         */
        private boolean isForbidden(ScreenInfo itemInfo) {
            boolean isMain = LanServer.mainScreenId.equals(itemInfo.screenId);
            if (select_type.equals("classroom_function_picture_to_screen")) {
                return !isMain && itemInfo.pixmapBusy != 0;
            }
            if (select_type.equals("classroom_function_screen_sync")) {
                return itemInfo.mirrorBusy != 0;
            }
            return isMain;
        }

        /**
         * Called by the timer's onFinish and by refreshList. It removes the spinner, and shows the
         * tips in place of the grid only when the list is empty.
         */
        public void hideLoading() {
            if (layout_loading.getVisibility() == View.VISIBLE) {
                layout_loading.setVisibility(View.GONE);
            }
            if (screenInfoList.size() == 0) {
                gwScreen.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 更新列表
         */
        private void refreshList() {
            // Layout is sized from the list that screenInfoList held before the reassignment
            // below.
            updateGridViewLayoutParams();
            if (select_type.equals("classroom_function_file_upload")) {
                screenInfoList = LanServer.mScreenInfoList2;
            } else {
                screenInfoList = LanServer.mScreenInfoList;
            }

            // An empty list leaves the loading state and the confirm button unchanged, so the
            // timer can still show the tips.
            if (screenInfoList.size() > 0) {
                hideLoading();
                // Preselection needs a current screen bean. In picture to screen mode, the main
                // screen is preselected only when mSnapshotId is -1 or a class is in progress. Any
                // other screen, or any other mode, qualifies as soon as a bean exists.
                if (TeacherApplication.getScreenInfoBean() != null && (LanServer.mSnapshotId == -1|| LanServer.isInClass || !LanServer.mainScreenId.equals(TeacherApplication.getScreenInfoBean().screenId) || !select_type.equals("classroom_function_picture_to_screen"))) {//传快照不默认主屏
                    for (int j = 0; j < screenInfoList.size(); j++) {
                        ScreenInfo info = screenInfoList.get(j);
                        // Picks the entry whose screenId matches the bean, but only if nothing is
                        // selected yet, this is the first start, and the entry's forbidden field
                        // is 0.
                        if (info.screenId.equals(TeacherApplication.getScreenInfoBean().screenId) && mSelectScreenInfo == null && isFirstStart && info.forbidden == 0) {
                            isFirstStart = false;
                            mSelectScreenInfo = info;
                        }
                    }
                }
                if (mSelectScreenInfo == null) {
                    tvConfirm.setBackgroundResource(R.drawable.textview_style_bottom_right_gray);
                    tvConfirm.setClickable(false);
                } else {
                    tvConfirm.setBackgroundResource(R.drawable.textview_style_bottom_right_white);
                    tvConfirm.setClickable(true);
                }
            }
            // Once screens are listed, the timer is cancelled so it cannot hide the grid later.
            // The tips are replaced by the grid.
            if (screenInfoList.size() > 0) {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                if (layout_loading.getVisibility() == View.VISIBLE) {
                    layout_loading.setVisibility(View.GONE);
                }
                tvTips.setVisibility(View.GONE);
                gwScreen.setVisibility(View.VISIBLE);

                screenAdapter.notifyDataSetChanged();
            }

        }

        /**
         * With more than 3 screens the grid height is fixed at dp_200, and with 3 or fewer it
         * wraps its content. For example, 5 screens give a 200dp grid with the scroll bar left
         * unchanged, while 7 screens also turn the scroll bar on.
         */
        private void updateGridViewLayoutParams() {//根据副屏数设置GridView布局参数
            RelativeLayout.LayoutParams layoutParams;
            if (screenInfoList.size() > 3) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp_200);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The grid is placed below the classroom name, even when that line is gone.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_class_room_name);
            gwScreen.setLayoutParams(layoutParams);

            if (screenInfoList.size() > 6) {
                gwScreen.setVerticalScrollBarEnabled(true);
            }
        }
    }

    /**
     * The timer is cancelled so onFinish cannot reach the dialog after the activity is gone. The
     * bus is cleared so the subscriptions registered in onCreate end with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mRxManager.clear();
    }

    /**
     * Callbacks run only in "classroom_function_picture_to_screen" mode. Each receives the
     * select_type value.
     */
    public interface SelectScreenListener {
        public void onConfirm(String selectType);

        public void onCancel(String selectType);
    }
}
