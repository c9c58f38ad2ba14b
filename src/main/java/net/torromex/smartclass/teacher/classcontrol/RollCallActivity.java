/*
 * Drives the teacher's roll-call screen. It polls the server every five seconds for the student
 * list of the current snapshot, splits that list into signed-in, unsigned regular, auditor and
 * regular lists, and pushes the counts to the arc progress bar and the sign-in fragment. A radio
 * group swaps one container between the sign-in fragment and a grouping fragment: the setup
 * fragment, or the group list once GroupHelper reports that groups exist. The audit switch is kept
 * in step from three sources: the server's attend status on start, local taps that call the update
 * API, and class_enable_attend socket messages. The signed-in list is shared with the setup
 * fragment, whose action passes it to GroupHelper for grouping.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.frags.StudentGroupFragment;
import net.torromex.smartclass.teacher.classcontrol.frags.StudentGroupReadyFragment;
import net.torromex.smartclass.teacher.classcontrol.frags.StudentSignFragment;
import net.torromex.smartclass.teacher.common.dialog.QRcodeDialog;
import net.torromex.smartclass.teacher.common.view.ColorArcProgressBar;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.AttendStatusInfo;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoRspListener;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlEnableAttend;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

public class RollCallActivity extends BaseActivity implements View.OnClickListener {
    private boolean isHide = true;
    private RelativeLayout backLayout;
    private ColorArcProgressBar arcProgressBar;//圆弧进度条
    private TextView tvSum;//分母
    private TextView tvAudit;//旁听人数
    private TextView tvSignText;//签到文字提示
    private Button btnSign;//显示二维码按钮
    private ImageView ivQrCode;//二维码
    private FrameLayout mContainer;
    private RadioGroup mRadioGroup;
    private ImageView mIvArrowLeft;
    private ImageView mIvArrowRight;

    /**
     * These lists are created in initViewData and later cleared and refilled in place by
     * setRollCallData. The same objects are handed to the sign-in fragment and to GroupHelper.
     */
    public ArrayList<StudentInfo> allStudentList;// 全部学生列表
    public ArrayList<StudentInfo> singInStudentList;// 已签到
    public ArrayList<StudentInfo> notSignStudentList;// 未签到的正式生
    public ArrayList<StudentInfo> auditStudentList;// 旁听生
    /**
     * Holds regular students whether or not they have signed in. Its size is the denominator in
     * tvSum and the arc bar's maximum.
     */
    public ArrayList<StudentInfo> normalStudentList;

    Gson gson;//数据转换的工具。
    private QRcodeDialog qRcodeDialog;
    private int qrCodeSize;//二维码大小
    private StudentGroupFragment mGroupFragment;
    private StudentSignFragment mSignFragment;
    private StudentGroupReadyFragment mGroupReadyFragment;
    private Fragment mCurrentFragment; //当前的Fragment
    private LinearLayout mLLAudit; //旁听学生显示窗
    private CheckBox mEnableAudit;//旁听学生开关
    private LinearLayout mLLEnableAudit;//旁听学生合集
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roll_call);
        // findView must run first, because registerEvents and the request callbacks started in
        // initViewData use the views and fragments it assigns.
        findView();//初始化的控件
        registerEvents();//控件监听
        initViewData();//初始化的数据
        addListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending poll so no new student-list request is scheduled after the screen is
        // destroyed.
        backLayout.removeCallbacks(mPollRunnable);
        // Unregisters the class_enable_attend socket listener that addListener registered in
        // onCreate.
        offListener();
        mCurrentFragment = null;
        mGroupReadyFragment = null;
        mGroupFragment = null;
        mSignFragment = null;
    }

    /**
     * 找到控件。
     */
    private void findView() {
        backLayout = (RelativeLayout) findViewById(R.id.view_head2_ll_return);//返回
        arcProgressBar = (ColorArcProgressBar) findViewById(R.id.sum_bar);//圆弧进度条
        tvSum = (TextView) findViewById(R.id.tv_sum);//分母
        tvAudit = (TextView) findViewById(R.id.tv_audit);//旁听人数
        tvSignText = (TextView) findViewById(R.id.tv_sign_text);//签到文字提示
        btnSign = (Button) findViewById(R.id.btn_sign);//显示二维码按钮
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);//二维码
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mIvArrowLeft = (ImageView) findViewById(R.id.iv_arrow_left);
        mIvArrowRight = (ImageView) findViewById(R.id.iv_arrow_right);
        mLLAudit = (LinearLayout) findViewById(R.id.ll_audit);//旁听学生显示窗
        mLLEnableAudit = (LinearLayout) findViewById(R.id.ll_enable_audit);//旁听学生开关区域
        mEnableAudit = (CheckBox) findViewById(R.id.cb_enable_audit);//旁听学生开关
        mEnableAudit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reacts only to a real touch (isPressed) or to the label click flagged by
                // tvAuditClick. Programmatic setChecked calls from getAttendStatus, the socket
                // listener or the error rollback therefore never call the API again.
                if(buttonView.isPressed()||tvAuditClick){
                    tvAuditClick = false;
                    // The new state is applied to the UI at once, and updateAttendStatus reverts
                    // it if the request fails. Enabling also locks the switch, so after that only
                    // a server or socket update can turn audit off.
                    if (isChecked) {
                        enableAudit();
                        updateAttendStatus(true);//更新旁听状态
                    } else {
                        disEnableAudit();
                        updateAttendStatus(false);//更新旁听状态
                    }
                }

            }
        });//旁听学生开关监听
        // This local variable shadows the tvAudit count field; here it is the label beside the
        // switch.
        TextView tvAudit = (TextView) findViewById(R.id.tv_enable_audit);//旁听学生点击
        tvAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label acts only while the switch is unlocked and unchecked. It sets
                // tvAuditClick so that the change listener, fired by performClick, treats the
                // toggle as a user action; the listener clears the flag.
                if (mEnableAudit.isEnabled() && !mEnableAudit.isChecked()) {
                    tvAuditClick = true;
                    mEnableAudit.performClick();
                }
            }
        });

        mContainer = (FrameLayout) findViewById(R.id.lay_container);
        mGroupFragment = StudentGroupFragment.newInstance();
        mSignFragment = StudentSignFragment.newInstance();
        // Grouping uses the signed-in list as it stands when the teacher confirms, so auditors,
        // who count as signed in, are included.
        mGroupReadyFragment = StudentGroupReadyFragment.newInstance(GroupHelper.viceCount).setListener(new StudentGroupReadyFragment.OnActionListener() {
            @Override
            public void onAction(int groupNum, boolean viceEnable) {
                GroupHelper.sendMsgGrouping(singInStudentList, groupNum, viceEnable);
            }
        });
        // The sign-in tab is the first view shown, paired with the left arrow.
        showSignFragment();
        showLeftArrow();
    }
    /**
     * Set by the label click just before performClick and cleared by the change listener. It lets
     * exactly that one programmatic toggle pass the isPressed filter.
     */
    boolean tvAuditClick = false;
    /**
     * 把信息预置控件
     */
    private void initViewData() {
        //想办法拿到在线的学生名单。
        allStudentList = new ArrayList<StudentInfo>();//全部
        singInStudentList = new ArrayList<StudentInfo>();//已签到
        notSignStudentList = new ArrayList<StudentInfo>();//未签到的正式生
        auditStudentList = new ArrayList<StudentInfo>();//旁听生
        normalStudentList = new ArrayList<StudentInfo>();

        // The two requests run independently; only the student-list request reschedules itself
        // through mPollRunnable.
        getAttendStatus();
        getStudentListBySnapshotId();
        qrCodeSize = ScreenUtil.dip2px(this, 100);//二维码大小

        // Closes this screen when the event_close_all_ppw bus event arrives.
        mRxManager.on("event_close_all_ppw", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
    }

    /**
     * 注册控件监听。
     */
    private void registerEvents() {
        backLayout.setOnClickListener(this);
        btnSign.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.btn_radio_xs) {//显示点名界面
                    showSignFragment();
                    showLeftArrow();
                } else if (checkedId == R.id.btn_radio_fz) {//显示分组界面
                    // An existing grouping opens the group list, sized by GroupHelper's current
                    // group count; otherwise the setup fragment opens.
                    if (GroupHelper.isGroupable()) {//分过组:显示学生名单
                        showGroupFragment(GroupHelper.getGroupListInfo().group.size());
                    } else {//没有分过组:显示预设界面
                        showGroupReadyFragment();
                    }
                    // Runs after the fragment switch because showRightArrow picks its image from
                    // mCurrentFragment.
                    showRightArrow();
                }
            }
        });

        //进入课件页时关闭本页
        mRxManager.on("inclass_ware_page", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
        //分组完成后切换到分组名单
        mRxManager.on("event_assign_group", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Switches only when the grouping tab shows the setup fragment and grouping now
                // exists; otherwise the event is ignored.
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_radio_fz && mCurrentFragment == mGroupReadyFragment && GroupHelper.isGroupable()) {//页面显示分组预设&&已分组
                    showGroupFragment(GroupHelper.getGroupListInfo().group.size());
                    showRightArrow();
                }
            }
        });
    }

    /**
     * Fetches the student list for LanServer.mSnapshotId, tied to the activity lifecycle. On error
     * a retry is posted after five seconds, and on success setRollCallData posts the next poll, so
     * polling continues after both outcomes.
     */
    private void getStudentListBySnapshotId() {
        APIServiceManage.getInstance().getStudentList(LanServer.mSnapshotId).compose(bindToLifecycle()).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                backLayout.postDelayed(mPollRunnable, 5 * 1000);//五秒。
            }
        }).subscribe(newSubscriber(new Action1<List<StudentInfo>>() {
            @Override
            public void call(List<StudentInfo> result) {
                setRollCallData(result);
            }
        }));
    }

    /**
     * Applies the server's audit flag on start: it shows the switch area, then locks or unlocks
     * the switch. These setChecked calls do not reach the API because the change listener ignores
     * changes that are not presses.
     */
    private void getAttendStatus() {
        APIServiceManage.getInstance().getAttendStatus(LanServer.mSnapshotId).compose(bindToLifecycle()).subscribe(newSubscriber(new Action1<AttendStatusInfo>() {
            @Override
            public void call(AttendStatusInfo attendStatusInfo) {
                mLLEnableAudit.setVisibility(View.VISIBLE);
                mEnableAudit.setChecked(attendStatusInfo.attendStatus);
                if (attendStatusInfo.attendStatus) {
                    mEnableAudit.setChecked(true);
                    enableAudit();
                } else {
                    mEnableAudit.setChecked(false);
                    disEnableAudit();
                }
            }
        }));
    }

    /**
     * These hold the counts from the last UI refresh. Because a list size is never -1, the first
     * non-empty result always redraws.
     */
    private int signNum = -1;
    private int allStudentCount = -1;

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            getStudentListBySnapshotId();
        }
    };

    /**
     * Regular students go into normalStudentList and, by signStatus, into the signed-in or
     * not-signed list. Every non-regular student is an auditor and also counts as signed in.
     * Example: 30 regular students with 25 signed in, plus 3 auditors, gives tvSum 30, tvAudit 3,
     * arc max 30 and current 28.
     */
    private void setRollCallData(List<StudentInfo> result) {
        allStudentList.clear();
        allStudentList.addAll(result);//全部
        // An empty result leaves the split lists and the UI from the previous poll untouched,
        // although allStudentList is now empty.
        if (allStudentList != null && allStudentList.size() > 0) {
            singInStudentList.clear();//已签到
            notSignStudentList.clear();//未签到的正式生
            auditStudentList.clear();//旁听生
            normalStudentList.clear();//正式生
            for (int i = 0; i < allStudentList.size(); i++) {
                StudentInfo studentInfo = allStudentList.get(i);
                if (studentInfo.isNormal) {
                    normalStudentList.add(studentInfo);
                    if (studentInfo.signStatus) {
                        singInStudentList.add(studentInfo);
                    } else {
                        notSignStudentList.add(studentInfo);
                    }
                } else {
                    singInStudentList.add(studentInfo);//旁听生算作已签到
                    auditStudentList.add(studentInfo);
                }
            }

            //人数有变化时才刷新界面。
            if (singInStudentList.size() != signNum || allStudentList.size() != allStudentCount) {
                tvAudit.setText(auditStudentList.size() + "");
                tvSum.setText(normalStudentList.size() + "");
                arcProgressBar.setMaxValue(normalStudentList.size());
                arcProgressBar.setCurrentValue(singInStudentList.size());

                setSignFragmentData();

                signNum = singInStudentList.size();
                allStudentCount = allStudentList.size();
            }
            // The setup fragment's count is updated on every non-empty poll, outside the change
            // check.
            if (mGroupReadyFragment != null) {
                mGroupReadyFragment.setStudentCount(singInStudentList.size());
            }

        }

        //定时重新请求学生名单。
        backLayout.postDelayed(mPollRunnable, 5 * 1000);//五秒。
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_head2_ll_return://返回
                finish();
                break;
            case R.id.btn_sign://显示签到二维码
                //显示二维码信息
                btnSign.setText("显示二维码");
                btnSign.setBackgroundResource(R.drawable.textview_style_rounded_orange);
                tvSignText.setText(getString(R.string.roll_call_sign_code_hide));
                ivQrCode.setVisibility(View.GONE);
                if (gson == null) {
                    GsonBuilder builder = new GsonBuilder();
                    gson = builder.create();//数据转换的东西。
                }
                showQRCode();//老师显示二维码
                break;
            default:
                break;
        }
    }

    /**
     * 显示签到二维码弹窗。
     */
    private void showQRCode() {
        //显示二维码引导
        Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
        dataMap.put("show", true);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_QR_CODE, dataMap);
        // Built only once, so the stored string reflects the snapshot id and class state at the
        // first tap.
        if (qRcodeDialog == null) {
            StringBuilder qrStr = new StringBuilder();
            qrStr.append("ip=");
            qrStr.append(TeacherApplication.getSchoolAddress());

            qrStr.append("&id=");
            qrStr.append(LanServer.mSnapshotId);
            qrStr.append("&s=11");
            qrStr.append(LanServer.isInClass ? 1 : 0);//拼装成url串
            LanServer.mQRresult = qrStr.toString();
            // When this check fails nothing is cached, so the next tap tries again; show=true has
            // already been sent by then.
            if (TextUtils.isEmpty(LanServer.mQrcodeStr) && TextUtils.isEmpty(LanServer.mQRresult)) {
                ToastUtil.showShort(RollCallActivity.this, "二维码信息获取失败！");
                return;
            }
            qRcodeDialog = new QRcodeDialog(this);
            // Each dismissal sends show=false, pairing with the show=true sent before each show.
            qRcodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    btnSign.setBackgroundResource(R.drawable.textview_style_rounded_white2);
                    Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
                    dataMap.put("show", false);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_QR_CODE, dataMap);
                }
            });
        }
        qRcodeDialog.show();
    }

    private void showSignFragment() {
        // replace drops whatever fragment was in the container. mCurrentFragment records the new
        // one for showRightArrow and the event_assign_group check.
        getSupportFragmentManager().beginTransaction().replace(R.id.lay_container, mSignFragment).commit();
        mCurrentFragment = mSignFragment;
    }

    public void setSignFragmentData() {
        // Hands the four shared lists to the sign-in fragment; setRollCallData calls this when
        // counts change.
        mSignFragment.setData(allStudentList, notSignStudentList, singInStudentList, auditStudentList);
    }

    private void showGroupReadyFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.lay_container, mGroupReadyFragment).commit();
        if (singInStudentList != null) {
            // Pushes the current signed-in count so the setup fragment shows it at once rather
            // than after the next poll.
            mGroupReadyFragment.setStudentCount(singInStudentList.size());
        }
        mCurrentFragment = mGroupReadyFragment;
    }

    private void showGroupFragment(int groupNum) {
        // groupNum comes from the size of GroupHelper's existing group list.
        mGroupFragment.setGroupNum(groupNum);
        getSupportFragmentManager().beginTransaction().replace(R.id.lay_container, mGroupFragment).commit();
        mCurrentFragment = mGroupFragment;
    }

    private void showLeftArrow() {
        mIvArrowLeft.setVisibility(View.VISIBLE);
        mIvArrowRight.setVisibility(View.GONE);
    }

    private void showRightArrow() {
        mIvArrowLeft.setVisibility(View.GONE);
        mIvArrowRight.setVisibility(View.VISIBLE);
        // The arrow image depends on the current grouping fragment: arrow_nor for setup, arrow_sel
        // for the group list.
        if (mCurrentFragment == mGroupReadyFragment) {
            mIvArrowRight.setBackgroundResource(R.drawable.arrow_nor);
        } else {
            mIvArrowRight.setBackgroundResource(R.drawable.arrow_sel);
        }
    }

    /**
     * Audit off hides the auditor count and unlocks the switch so the teacher can turn audit on.
     */
    private void disEnableAudit() {
        mSignFragment.setEnableAudit(false);
        mLLAudit.setVisibility(View.GONE);
        mEnableAudit.setBackgroundResource(R.drawable.roll_audit_switch);
        mEnableAudit.setEnabled(true);
        mEnableAudit.setClickable(true);
    }

    /**
     * Audit on shows the auditor count and locks the switch, so a touch cannot uncheck it.
     */
    private void enableAudit() {
        mSignFragment.setEnableAudit(true);
        mLLAudit.setVisibility(View.VISIBLE);
        mEnableAudit.setBackgroundResource(R.drawable.ic_circle_un);
        mEnableAudit.setEnabled(false);
        mEnableAudit.setClickable(false);
    }
    /**
     * Saves the audit flag on the server, and on success broadcasts class_enable_attend directly
     * over the LAN. On failure it reports the error, hides the wait dialog and reverts the switch
     * and UI. That revert does not call the API again because it is not a press.
     */
    private void updateAttendStatus(final boolean status) {
        APIServiceManage.getInstance().updateAttendStatus(LanServer.mSnapshotId, status).compose(bindToLifecycle())
                .subscribe(new Action1<BaseJWSBean>() {
                    @Override
                    public void call(BaseJWSBean baseJWSBean) {
                        Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
                        dataMap.put("enableAttend", status);
                        LanServer.getInstance().sendMsgToTeacherDirect("class_enable_attend", dataMap);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onRequestError(throwable);
                        hideWaitingDialog();
                        if (status) {
                            mEnableAudit.setChecked(false);
                            disEnableAudit();
                        } else {
                            mEnableAudit.setChecked(true);
                            enableAudit();
                        }
                    }
                });
    }

    /**
     * Parses enableAttend with Gson and posts the result to the checkbox, so the view changes run
     * on the UI thread. The switch area is shown in both branches, and setChecked here does not
     * trigger the API.
     */
    private Emitter.Listener enableAuditListener = new SocketIoRspListener("class_enable_attend") {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog("class_enable_attend", args);
            Gson gson = new GsonBuilder().create();
            ControlEnableAttend info = gson.fromJson(args, ControlEnableAttend.class);
            final boolean enableAudit = info.enableAttend;
            mEnableAudit.post(new Runnable() {
                @Override
                public void run() {
                    if (enableAudit) {
                        mLLEnableAudit.setVisibility(View.VISIBLE);
                        mEnableAudit.setChecked(true);
                        enableAudit();
                    } else {
                        mLLEnableAudit.setVisibility(View.VISIBLE);
                        mEnableAudit.setChecked(false);
                        disEnableAudit();
                    }
                }
            });
        }
    };

    private void addListener() {
        // Registered in onCreate; offListener removes the same listener instance in onDestroy.
        LanServer.getInstance().receiveTeacherMessages("class_enable_attend", enableAuditListener);
    }

    private void offListener() {
        LanServer.getInstance().receiveTeacherOff("class_enable_attend", enableAuditListener);
    }
}
