/*
 * Shows a teacher's file-upload records for a group vice screen and drives the uploads and the
 * disconnect from that screen. onCreate binds the views, then the base setup fills the adapter and
 * registers bus handlers. Picked media arrive on one bus event, the screen choice arrives on
 * another, and only then are upload tasks created and started. Group state is read from
 * GroupHelper and LanServer statics, and the member panel's visibility, arrow icon and fade
 * animations are kept in step by onClick, initViewData and close. Disconnecting clears all
 * uploads, pushes an end message to the server, tells the vice screen, clears the server cache and
 * finishes.
 */
package net.torromex.smartclass.teacher.vicescreen;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.UploadManager;
import com.lzy.okserver.OkUpload;
import com.lzy.okserver.task.XExecutor;
import com.lzy.okserver.upload.UploadTask;
import com.quamenix.info.libraryapi.net.bean.BaseBean;
import com.welsania.libraryui.filter.util.SimpleAnimationListener;
import com.welsania.libraryui.filter.util.UIUtil;
import com.welsania.libraryutils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.common.dialog.JWEditDialog;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoEventHelper;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.vicescreen.entity.Media;
import net.torromex.smartclass.teacher.view.gourpingmember.GroupingMemberView;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 文件上传记录
 */
public class UploadFileRecordActivity extends BaseJWActivity implements View.OnClickListener,
        XExecutor.OnAllTaskEndListener {
    @InjectView(R.id.rootView)
    LinearLayout rootView;
    @InjectView(R.id.layout_content)
    LinearLayout layoutContent;
    @InjectView(R.id.view_head2_ll_return)
    RelativeLayout backLayout;
    @InjectView(R.id.tv_sub_screen_name)
    TextView tvSubScreenName;
    @InjectView(R.id.tv_group_name)
    TextView tvGroupName;
    @InjectView(R.id.tv_upload)
    TextView tvUpload;
    @InjectView(R.id.rl_group_name)
    RelativeLayout rLayoutGroupName;
    @InjectView(R.id.mFrameLayoutContainer)
    FrameLayout termFrameLayoutContainer;
    @InjectView(R.id.layout_group)
    RelativeLayout rLayoutGroup;
    @InjectView(R.id.recycler_view)
    GroupingMemberView mGroupingMemberView;
    @InjectView(R.id.recyclerView)
    RecyclerView recyclerView;
    @InjectView(R.id.tv_tip)
    TextView tvTip;

    private OkUpload okUpload;
    private OkUploadFileRecordAdapter adapter;
    private JWEditDialog editDialog;
    private Drawable drawableArrowUp, drawableArrowDown;
    /**
     * Starts as 10 in dp; initView overwrites it with the pixel value used as the arrow's padding.
     */
    private int drawableRight = 10;
    private ArrayList<Media> mediaList;

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    public Map<String , String> data;

    private boolean isFinish = false;
    private UploadFileRecordActivity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and views are injected before super.onCreate, whose inline comment
        // marks it as view setup, so the injected fields are present when that setup runs.
        super.changeScreenOrientation();
        super.setContentView(R.layout.activity_upload_file_record);
        ButterKnife.inject(this);
        mActivity = this;
        super.onCreate(savedInstanceState); //初始化view

    }

    @Override
    public void findView() {
        serviceManage = APIServiceManage.getInstance();
        okUpload = OkUpload.getInstance();
        // Keeps the upload pool's core size at one thread for every task started from this screen.
        okUpload.getThreadPool().setCorePoolSize(1);
        // This listener is removed in disconnectViceScreen and in onDestroy.
        okUpload.addOnAllTaskEndListener(this);
    }

    private List<Media> mUploadList;
    @Override
    public void initView() {
        mediaList = new ArrayList<>();
        // Converts the 10 dp default to pixels for this device.
        drawableRight = UIUtil.dp(this, drawableRight);
        drawableArrowUp = getResources().getDrawable(R.mipmap.ic_ml_sq);
        drawableArrowDown = getResources().getDrawable(R.mipmap.ic_ml_zk);
        tvGroupName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                drawableArrowDown, null);

        initAnimation();
        adapter = new OkUploadFileRecordAdapter(this);
        // Loads the adapter with argument 0 before the RecyclerView is given its layout manager
        // and adapter.
        adapter.updateData(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void registerEvents() {
        termFrameLayoutContainer.setOnClickListener(this);
        rLayoutGroupName.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        mRxManager.on("event_upload_file_sub_screen", new Action1() {
            @Override
            public void call(Object o) {
                // The picked list is only stored here; tasks are built later, when the
                // screen-select dialog reports the matching type on vicescreen_select_type.
                mUploadList = (List<Media>) o;
                // 上传
                SelectScreenHelper.showSelectScreenListDialog(UploadFileRecordActivity.this, "classroom_function_file_upload");
            }
        });
        mRxManager.on("vicescreen_select_type", new Action1() {
            @Override
            public void call(Object o) {
                // 上传
                if (o.toString().equals("classroom_function_file_upload")) {
                    if (mUploadList != null) {
                        // updateData turns the stored media into upload tasks and returns them;
                        // the list is kept in the tasks field.
                        tasks = adapter.updateData(mUploadList, false);
                        for (UploadTask<?> task : tasks) {
                            // 只启动尚未开始的任务
                            if (task.getProgress().status == 0) {
                                task.start();
                            }
                        }
                    }
                }
            }
        });

        mRxManager.on("lannet_event_endclass", new Action1() {
            @Override
            public void call(Object o) {
                // 下课后关闭页面
                if (null!=GroupHelper.getGroupInfo() && GroupHelper.isViceEnable) {
                    finish();
                }
            }
        });
        // 重新分组之后刷新界面的Rxbus
        mRxManager.on("event_assign_group_refresh", new Action1() {
            @Override
            public void call(Object o) {
                if (null!=GroupHelper.getGroupInfo() && GroupHelper.isViceEnable){
                    updateMemberViewLayoutParams();
                    mGroupingMemberView.showMembers(0);
                }
            }
        });
        // 重连小组副屏
        mRxManager.on("event_assign_group_refresh_vice", new Action1() {
            @Override
            public void call(Object o) {
                // 刷新列表
                OkUpload.getInstance().removeAll();
                OkGo.getInstance().cancelAll();
                UploadManager.getInstance().clear();
                adapter.updateData(0);
                adapter.notifyDataSetChanged();
                initViewData();
                ToastUtil.showShort(UploadFileRecordActivity.this, "重新连接至小组副屏");
            }
        });

        // 下课之后清除上传任务并退出小组
        mRxManager.on("lannet_event_endclass", new Action1() {
            @Override
            public void call(Object o) {
                if (null!=GroupHelper.getGroupInfo() && GroupHelper.isViceEnable){
                    // 清除上传任务
                    OkUpload.getInstance().removeAll();
                    OkGo.getInstance().cancelAll();
                    UploadManager.getInstance().clear();
                    // Set to true just before leaving the group and finishing.
                    isFinish = true;
                    GroupHelper.exitGroup();
                    finish();

                }
            }
        });
        mRxManager.on("control_drawing_board", new Action1() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
        mRxManager.on("ReConnectVice", new Action1() {
            @Override
            public void call(Object o) {
                ToastUtil.showShort(UploadFileRecordActivity.this, "重新连接至小组副屏");
                initViewData();
                // Removes this registration after the first reconnect event.
                mRxManager.remove("ReConnectVice","");
            }
        });
        mRxManager.on("lannet_event_redis_lpush", new Action1() {
            @Override
            public void call(Object o) {
                // 向副屏发送加入成功的消息
                viceScreenlpushRedis(SocketIoEventHelper.VICESCREEN_JOIN_BOX_GROUP_SUCCESS, (Map) o);
            }
        });

        mRxManager.post("event_hide_background_shadow", "");
    }


    @Override
    public void initViewData() {
        if (null != GroupHelper.getGroupInfo() && GroupHelper.isViceEnable) {
            initSeconToolBar("小组协作");
            updateMemberViewLayoutParams();
            mGroupingMemberView.showMembers(0);
            // Group index is zero-based, so index 0 is shown as group 1 in the title.
            String content = getResources().getString(R.string.dialog_grouping_member_title, GroupHelper.getGroupInfo().index + 1);
            tvGroupName.setText(content);
            if (TextUtils.isEmpty(LanServer.viceName)) {
                tvSubScreenName.setText("");
            } else {
                tvSubScreenName.setText(LanServer.viceName);
            }
            // isSpread is a one-shot request: it is cleared at once, so a later initViewData call
            // does not reopen the panel.
            if (GroupHelper.isSpread) {
                GroupHelper.isSpread = false;
                // 分组内操成员的布局显示弹出与消失
                termFrameLayoutContainer.setVisibility(View.VISIBLE);
                termFrameLayoutContainer.startAnimation(alphaOccurAnimation);
                // 右上角分组名称设置上下箭头
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        drawableArrowUp, null);
                tvGroupName.setCompoundDrawablePadding(drawableRight);
            }
            rLayoutGroup.setVisibility(View.VISIBLE);
        } else {
            // Without group info or with vice mode off, the whole group header stays hidden.
            rLayoutGroup.setVisibility(View.GONE);
        }
    }

    private List<UploadTask<?>> tasks;

    /**
     * 根据分组的个数，设置mGroupingMemberView的高度
     */
    private void updateMemberViewLayoutParams() {
        RelativeLayout.LayoutParams lp = null;
        // A fixed 210 dp height is used only on phones with more than four members, e.g. five
        // members on a phone gives 210 dp, while four members, or any count on a tablet, wraps
        // content.
        if (GroupHelper.getGroupInfo().list.size() > 4 && !TeacherApplication.isTablet()) {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dip2px(this, 210.0F));
        } else {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        mGroupingMemberView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_head2_ll_return:
                this.finish();
                break;
            case R.id.head_text_btn: // 切断连接
                String tipContent = "";
                if (TextUtils.isEmpty(LanServer.viceName)) {
                    tipContent = "是否断开和\"副屏小工具\"的连接？";
                } else {
                    tipContent = "是否断开和\"" + LanServer.viceName + "\"的连接？";
                }
                editDialog = new JWEditDialog();
                editDialog.setTipContent(tipContent);
                editDialog.setGravity(Gravity.CENTER);
                editDialog.setCancleText("是");
                editDialog.setConfirmText("否");
                // Button code 2 dismisses the dialog and disconnects; code 1 only dismisses it.
                editDialog.setListenerTwo(new JWEditDialog.DialogListenerTow() {
                    @Override
                    public void click(int btn) {
                        switch (btn) {
                            case 1: // 取消
                                editDialog.dismiss();
                                break;
                            case 2: // 确认
                                editDialog.dismiss();
                                // 断开小组分组
                                disconnectViceScreen();
                                break;
                        }
                    }
                });
                editDialog.show(getSupportFragmentManager(), "editDialog");
                break;
            case R.id.rl_group_name:
                // The arrow below is picked from the visibility after the toggle. A hidden panel
                // shows the down arrow.
                if (termFrameLayoutContainer.getVisibility() == View.GONE) {
                    termFrameLayoutContainer.setVisibility(View.VISIBLE);
                    termFrameLayoutContainer.startAnimation(alphaOccurAnimation);
                } else if (termFrameLayoutContainer.getVisibility() == View.VISIBLE) {
                    termFrameLayoutContainer.setVisibility(View.GONE);
                    // The dismiss animation's listener sets GONE again when the fade ends.
                    termFrameLayoutContainer.startAnimation(alphaDismissAnimation);
                }
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        termFrameLayoutContainer.getVisibility() == View.GONE ? drawableArrowDown : drawableArrowUp, null);
                tvGroupName.setCompoundDrawablePadding(drawableRight);
                break;
            case R.id.tv_upload:
                doGoTOActivity(MutiMediaPickerActivity.class);
                break;
            case R.id.mFrameLayoutContainer:
                // A tap on the panel's own container closes it, but only while it is actually on
                // screen.
                if (isShowing()) {
                    close();
                }
                break;
        }
    }

    @Override
    public void onAllTaskEnd() {

    }

    /**
     * 清空服务端缓存的副屏信息，完成后关闭页面
     */
    public void clearViceScreenRedis() {
        // The loading dialog appears before the request; on success the page finishes.
        showLoadingDialog();
        Subscription subscription = serviceManage.clearViceScreenRedis(TeacherApplication.getToken(),
                userInfoBean.getUserId())
                .compose(this.<BaseJWSBean>bindToLifecycle())
                .subscribe
                        (newSubscriber(new Action1<BaseJWSBean>() {
                            @Override
                            public void call(BaseJWSBean mBaseBean) {
                                finish();
                            }
                        }));
        mCompositeSubscription.add(subscription);
    }
    private void disconnectViceScreen() {
        // Local teardown runs first, before any network call: group exit, LAN listener, every
        // upload task, pending requests, the upload database, the task-end listener and the
        // adapter registration.
        GroupHelper.exitGroup();
        LanServer.getInstance().removeViceListener();
        // 清除上传任务
        OkUpload.getInstance().removeAll();
        OkGo.getInstance().cancelAll();
        UploadManager.getInstance().clear();
        okUpload.removeOnAllTaskEndListener(this);
        adapter.unRegister();

        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        // Stored in the field so the success callback below sends the same map to the vice screen.
        data = new HashMap<>();
        data.put("viceId", LanServer.viceId);
        data.put("userId", TeacherApplication.getUserInfoBean().getOriginId());

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("ws_event", SocketIoEventHelper.VICESCREEN_END);
        dataMap.put("ws_group", "vice_");
        dataMap.put("ws_user", TeacherApplication.getUserInfoBean().getName());
        dataMap.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("headImgUrl", TeacherApplication.getUserInfoBean().getHeadImageUrl());
        dataMap.put("emitType", "emit_vice");
        // The inner map is embedded as a JSON string inside the envelope, not as a nested object.
        dataMap.put("ws_data", JSON.toJSONString(data));
        dataList.add(dataMap);

        // The list is serialised, parsed back into a JSONArray and printed again, giving a JSON
        // array text holding this single envelope.
        final JSONArray ja = JSONArray.parseArray(JSON.toJSONString(dataList));
        final String values = ja.toString();
        Subscription subscription = serviceManage.lpushRedis(TeacherApplication.getToken(), LanServer.viceId, values).compose(bindToLifecycle())
                .subscribe(newSubscriber(new Action1<BaseJWSBean>() {
                    @Override
                    public void call(BaseJWSBean mBaseBean) {
                        // Runs only after the push succeeds. The vice screen then gets the end
                        // event, and clearViceScreenRedis finishes the page after its own request
                        // succeeds, so a failed request leaves the page open.
                        LanServer.getInstance().sendToSubScreenMsg(SocketIoEventHelper.VICESCREEN_END, data);
                        // 清除缓存
                        clearViceScreenRedis();
                    }
                }));
        mCompositeSubscription.add(subscription);
    }


    /**
     * Builds the same one-element envelope as disconnectViceScreen but with the given event and
     * data. It pushes it to the server queue keyed by LanServer.viceId, then on success sends the
     * event and data to the vice screen over LAN.
     */
    public void viceScreenlpushRedis(final String event, final Map<String, String> mData) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("ws_event", event);
        dataMap.put("ws_group", "vice_");
        dataMap.put("ws_user", TeacherApplication.getUserInfoBean().getName());
        dataMap.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("headImgUrl", TeacherApplication.getUserInfoBean().getHeadImageUrl());
        dataMap.put("emitType", "emit_vice");
        dataMap.put("ws_data", JSON.toJSONString(mData));

        List<Map<String, String>> dataList = new ArrayList<>();
        dataList.add(dataMap);
        JSONArray ja = JSONArray.parseArray(JSON.toJSONString(dataList));
        final String values = ja.toString();
        // This request is not bound to the lifecycle; it is only kept in mCompositeSubscription.
        Subscription subscription = APIServiceManage.getInstance().lpushRedis(TeacherApplication.getToken(), LanServer.viceId, values)
                .subscribe(newSubscriber(new Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean mBaseBean) {
                        // 将消息发送给副屏
                        LanServer.getInstance().sendToSubScreenMsg(event, mData);
                    }
                }));
        mCompositeSubscription.add(subscription);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the task-end listener again is harmless after a disconnect already removed it.
        // ButterKnife.reset runs after super.onDestroy and nulls every injected view.
        okUpload.removeOnAllTaskEndListener(this);
        super.onDestroy();
        ButterKnife.reset(this);
    }

    private Animation alphaDismissAnimation;
    private Animation alphaOccurAnimation;

    private void initAnimation() {
        // close() only starts the fade, so this end callback is what actually sets the panel to
        // GONE.
        SimpleAnimationListener animationListener = new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                termFrameLayoutContainer.setVisibility(View.GONE);
            }
        };
        alphaDismissAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_to_zero);
        // Both durations are forced to 300 ms, overriding whatever the animation resources set.
        alphaDismissAnimation.setDuration(300);
        alphaDismissAnimation.setAnimationListener(animationListener);
        alphaOccurAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_to_one);
        alphaOccurAnimation.setDuration(300);
    }


    public boolean isShowing() {
        // isShown is true only when the panel and all its ancestors are visible, so a hidden
        // parent also counts as closed.
        return termFrameLayoutContainer.isShown();
    }

    public boolean isClosed() {
        return !isShowing();
    }

    public void close() {
        // The fade runs only when the panel is on screen; the arrow switches to the down icon at
        // once, before the fade ends.
        if (!isClosed()) {
            termFrameLayoutContainer.startAnimation(alphaDismissAnimation);
            tvGroupName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    drawableArrowDown, null);
            tvGroupName.setCompoundDrawablePadding(drawableRight);
        }
    }
}
