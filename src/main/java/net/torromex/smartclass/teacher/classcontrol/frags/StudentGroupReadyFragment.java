/*
 * Lets the teacher pick how many groups to form before grouping starts. The chosen number lives
 * only as mTvNum's text. Plus and minus parse it, step it by one, clamp it to the range 1 to
 * mMaxGroupNum and write it back, and the start button parses it again for the listener. The
 * maximum comes from GroupHelper.viceCount when that is above zero, else from the count passed to
 * setStudentCount, and the sub-screen switch moves between those two sources. onAttach runs before
 * onCreateView, so the maximum is set before init picks the starting number.
 */
package net.torromex.smartclass.teacher.classcontrol.frags;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.GroupHelper;

/**
 * 分组提示界面
 */
public class StudentGroupReadyFragment extends Fragment {

    /**
     * Starting count when there are no secondary screens, still capped by the maximum.
     */
    private static int MAX_STUDENT_DEFAULT_GROUP = 3;

    // Rx事件的管理类
    protected RxManager mRxManager;

    // 当前数
    private TextView mTvNum;

    // 添加组数
    private RelativeLayout mRlPlus;

    // 添加按钮
    private Button mBtnPlus;

    // 移除按钮
    private Button mBtnMinos;

    // 起始组队
    private TextView mTvStartGroup;

    private RelativeLayout mRlMinos;

    //副屏支持开关
    private Switch mEnableSubScreen;

    // 学生总人数
    private int mStudentCount;

    // 最大组数
    private int mMaxGroupNum;

    // 开启分组事件
    private OnActionListener mListener;

    // 副屏支持模块
    private LinearLayout mLayoutSwitch;

    public StudentGroupReadyFragment setListener(OnActionListener l){
        mListener = l;
        return this;
    }

    private View.OnClickListener btnPlusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Example: text "3" with a maximum of 3 gives 4, which is clamped back to 3, so the
            // display does not change.
            int originalNum = Integer.parseInt(mTvNum.getText().toString());
            int targetNum = originalNum + 1;

            if(targetNum > mMaxGroupNum) {
                targetNum = mMaxGroupNum;
            }
            updateGroupNum(targetNum);
        }
    };

    private View.OnClickListener btnMinosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int originalNum = Integer.parseInt(mTvNum.getText().toString());
            int targetNum  = originalNum - 1;

            // Never fewer than one group.
            if(targetNum < 1) {
                targetNum = 1;
            }
            updateGroupNum(targetNum);
        }
    };

    public static StudentGroupReadyFragment newInstance(int param) {
        StudentGroupReadyFragment fragment = new StudentGroupReadyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param", param);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If setStudentCount was not called before attach, mStudentCount is still 0 and the
        // maximum becomes 1.
        initArgs(getArguments());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the manager and drops it; initRxManager builds a new one on the next
        // onCreateView.
        if (mRxManager != null) {
            mRxManager.clear();
            mRxManager = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_group_ready, container, false);

        init(view);

        initRxManager();

        return view;
    }

    private void initRxManager() {
        if (mRxManager == null) {
            mRxManager = new RxManager();
        }
    }

    private void initArgs(Bundle bundle){
        if (GroupHelper.viceCount > 0) {
            setMaxGroupNum(GroupHelper.viceCount);
        } else {
            setMaxGroupNum(mStudentCount);
        }
    }

    private void init(View root){

        // 当前数
        mTvNum = (TextView)root.findViewById(R.id.tv_group_num);

        if(GroupHelper.viceCount > 0) {
            // With secondary screens the start value is their count. Otherwise it is at most 3;
            // for example, a maximum of 2 starts at 2.
            updateGroupNum(mMaxGroupNum);
        } else {
            updateGroupNum(Math.min(MAX_STUDENT_DEFAULT_GROUP, mMaxGroupNum));
        }


        // 加号容器
        mRlPlus = (RelativeLayout)root.findViewById(R.id.rl_group_plus);
        // Each container shares its button's listener, so a tap on either area steps the count.
        mRlPlus.setOnClickListener(btnPlusClickListener);

        // 减号容器
        mRlMinos = (RelativeLayout)root.findViewById(R.id.rl_group_minos);
        mRlMinos.setOnClickListener(btnMinosClickListener);

        // 加号
        mBtnPlus = (Button)root.findViewById(R.id.btn_group_plus);
        mBtnPlus.setOnClickListener(btnPlusClickListener);

        // 减号
        mBtnMinos = (Button)root.findViewById(R.id.btn_group_minos);
        mBtnMinos.setOnClickListener(btnMinosClickListener);

        mLayoutSwitch = (LinearLayout)root.findViewById(R.id.ll_sub_enable);
        // The switch row starts hidden and unchecked. The start button reads the switch only while
        // this row is visible.
        mLayoutSwitch.setVisibility(View.GONE);

        mEnableSubScreen = (Switch)root.findViewById(R.id.view_switch);
        mEnableSubScreen.setChecked(false);
        mEnableSubScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the secondary-screen count becomes both the maximum and the
                // current value.
                if (isChecked) {
                    setMaxGroupNum(GroupHelper.viceCount);
                    updateGroupNum(GroupHelper.viceCount);
                } else {
                    // When unchecked, the student count becomes the maximum, and the current value
                    // is lowered only if it is above that. A student count of zero makes both 1.
                    setMaxGroupNum(mStudentCount);
                    //需要注意 这个情况 可能设置为1
                    int num = Integer.parseInt(mTvNum.getText().toString());
                    if (mMaxGroupNum < num) {
                        updateGroupNum(mMaxGroupNum);
                    }
                }
            }
        });


        // 开始分组
        mTvStartGroup = (TextView)root.findViewById(R.id.btn_start_group);
        mTvStartGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    boolean isEnableVice = false;
                    if (mLayoutSwitch.getVisibility() == View.VISIBLE) {
                        isEnableVice = mEnableSubScreen.isChecked();
                    }
                    // Sends the displayed count and whether sub-screen mode is on.
                    mListener.onAction(Integer.parseInt(mTvNum.getText().toString()), isEnableVice);
                }
            }
        });
    }

    /**
     * 更新显示的组数
     */
    private void updateGroupNum(int target){

        mTvNum.setText(String.valueOf(target));
    }

    //需要适配学生人数变化，副屏设置状态
    public void setStudentCount(int num) {
        mStudentCount = num;

        // While secondary screens exist and the switch is either not created yet or checked, the
        // screen count stays the maximum and only mStudentCount is stored. The displayed number is
        // not changed here, even if it now exceeds the new maximum.
        if (GroupHelper.viceCount > 0 && (mEnableSubScreen == null || mEnableSubScreen.isChecked())) {
            return;
        }
        setMaxGroupNum(mStudentCount);
    }

    //最大组数取传入的数，至少为1
    private void setMaxGroupNum(int num) {
        // Zero becomes 1 so the plus and minus clamps keep a non-empty range.
        mMaxGroupNum = num;

        if(mMaxGroupNum == 0) {
            mMaxGroupNum = 1;
        }
    }

    public interface OnActionListener{

        void onAction(int groupNum, boolean isVice);
    }
}
