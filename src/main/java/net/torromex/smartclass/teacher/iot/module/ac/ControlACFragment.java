/*
 * Air-conditioner control screen: it builds the power switch, the cold/hot mode switch, the
 * temperature buttons and pull-to-refresh, and forwards each user action to a ControlACPresenter
 * created in onCreate. The presenter reports back through the ControlACContract.View callbacks,
 * which set the switches and the temperature text, enable or grey out the controls, and show or
 * hide the host activity's waiting dialog. Loading starts when the view is created, when the page
 * becomes visible and on each refresh swipe. Views must be bound in init before any callback
 * arrives, because the callbacks use those fields without null checks.
 */
package net.torromex.smartclass.teacher.iot.module.ac;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.common.recycler.RecyclerAdapter;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 控制空调界面
 */
public class ControlACFragment extends Fragment implements ControlACContract.View {

    private RecyclerView recyclerView;
    private RadioGroup switchAC;
    private RadioGroup switchMode;
    private RadioButton switchModeCold;
    private RadioButton switchModeHot;
    private TextView tvTemp, tvTempTitle;
    private TextView tvUnit;
    private Button btnMinus;
    private Button btnAdd;
    private RelativeLayout rlMinus, rlAdd;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyView;

    /**
     * Raw-typed presenter built in onCreate; every click handler and load goes through it, so it
     * must exist before the view is inflated.
     */
    private ControlACContract.Presenter controlACPresenter;

    public static ControlACFragment newInstance() {
        ControlACFragment fragment = new ControlACFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing this lets the presenter call the View methods below; onCreate runs before
        // onCreateView, so the presenter is ready before any listener can fire.
        controlACPresenter = new ControlACPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_ac, container, false);
        // Binds all fields and listeners; this must finish before initViewData so that the load's
        // callbacks find non-null views.
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load of the air-conditioner data for this view.
        initViewData();
    }

    /**
     * Reloads every time the page becomes visible once its view exists, in addition to the load
     * in onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView, while the fields are still null, so
        // loading waits until a view exists; once it does, this reloads in addition to the load
        // from onViewCreated.
        if (isVisibleToUser && getView() != null) {
            initViewData();
        }
    }

    private void init(View root) {
        //控件初始化
        recyclerView = (RecyclerView) root.findViewById(R.id.unreal_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new UnrealAdapter());

        //点击事件
        switchAC = (RadioGroup) root.findViewById(R.id.control_switch);
        switchAC.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View btn = switchAC.findViewById(checkedId);
                // Only a real tap leaves the button pressed. The check() calls in onSwitch and
                // onExecuteSwitchFail also fire this listener but fail the isPressed test, so they
                // send no open or close command.
                if (btn != null && btn.isPressed()) {
                    switch (checkedId) {
                        // switch_left means on and switch_right means off, matching onSwitch.
                        case R.id.switch_left:
                            controlACPresenter.openAC();
                            break;
                        case R.id.switch_right:
                            controlACPresenter.closeAC();
                            break;
                    }
                }
            }
        });
        switchMode = (RadioGroup) root.findViewById(R.id.control_switch_mode);
        switchMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View btn = switchMode.findViewById(checkedId);
                // Same isPressed guard as the power switch, so the programmatic checks in onMode
                // and onExecuteModeFail send no mode command.
                if (btn != null && btn.isPressed()) {
                    switch (checkedId) {
                        case R.id.switch_cold:
                            controlACPresenter.setModeCold();
                            break;
                        case R.id.switch_hot:
                            controlACPresenter.setModeHot();
                            break;
                    }
                }
            }
        });
        rlMinus = (RelativeLayout) root.findViewById(R.id.rl_control_minus);
        rlMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The larger layout forwards to the button's click handler. btnMinus is assigned
                // only further down, which works because this runs at click time, after init has
                // finished.
                btnMinus.performClick();
            }
        });
        rlAdd = (RelativeLayout) root.findViewById(R.id.rl_control_add);
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same forwarding as the minus area, ending in addTemp.
                btnAdd.performClick();
            }
        });
        btnMinus = (Button) root.findViewById(R.id.btn_control_minus);
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlACPresenter.minusTemp();
            }
        });
        btnAdd = (Button) root.findViewById(R.id.btn_control_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlACPresenter.addTemp();
            }
        });
        switchModeCold = (RadioButton) root.findViewById(R.id.switch_cold);
        switchModeHot = (RadioButton) root.findViewById(R.id.switch_hot);
        tvTempTitle = (TextView) root.findViewById(R.id.tv_control_cur_temp);
        tvTemp = (TextView) root.findViewById(R.id.tv_temp);

        tvUnit = (TextView) root.findViewById(R.id.tv_unit);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.layout_swipe);
        // Spinner color for pull-to-refresh; onLoadSuccess and onEmpty turn the spinner off again.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads the same way as the first load.
                initViewData();
            }
        });

        // Shown by onEmpty and hidden by onLoadSuccess.
        emptyView = (LinearLayout) root.findViewById(R.id.layout_empty);
    }

    /**
     * 布局加载完成,初始中空调数据
     */
    private void initViewData() {
        controlACPresenter.loadACs();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadSuccess() {
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onExecuteStart() {
        // The waiting dialog belongs to the host activity, so it is shown only when the host is a
        // BaseActivity; onExecuteEnd hides it under the same check.
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).showWaittingDialog();
    }

    @Override
    public void onExecuteSwitchSuccess(boolean isOpen) {
        // The controls follow the new power state: on enables temperature and mode, off greys them
        // out.
        if (isOpen) {
            enableControl();
        } else {
            disableControl();
        }
        onExecuteEnd();
    }

    @Override
    public void onExecuteSwitchFail() {
        onExecuteEnd();
        // A failed command leaves the switch on the side the user tapped, so the switch is moved
        // back to the other side 200 ms later. Example: a tap on switch_left (on) fails, the
        // checked id is switch_left, and switch_right is checked again. That check fires the
        // change listener, which acts only on a pressed button.
        switch (switchAC.getCheckedRadioButtonId()) {
            case R.id.switch_left:
                switchAC.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchAC.check(R.id.switch_right);
                    }
                }, 200);
                break;
            case R.id.switch_right:
                switchAC.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchAC.check(R.id.switch_left);
                    }
                }, 200);
                break;
        }
    }

    @Override
    public void onExecuteTempSuccess() {
        onExecuteEnd();
    }

    @Override
    public void onExecuteTempFail() {
        // Only the dialog is hidden; the temperature text stays as it was.
        onExecuteEnd();
    }

    @Override
    public void onExecuteModeSuccess() {
        onExecuteEnd();
    }

    @Override
    public void onExecuteModeFail() {
        onExecuteEnd();
        // Same revert as onExecuteSwitchFail, applied to the mode group: a failed switch to cold
        // re-checks hot after 200 ms, and the reverse.
        switch (switchMode.getCheckedRadioButtonId()) {
            case R.id.switch_cold:
                switchMode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchMode.check(R.id.switch_hot);
                    }
                }, 200);
                break;
            case R.id.switch_hot:
                switchMode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchMode.check(R.id.switch_cold);
                    }
                }, 200);
                break;
        }
    }

    @Override
    public void onRequestError(Throwable e) {
        // Error display is left to the host activity; nothing is shown when the host is not a
        // BaseActivity.
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).onRequestError(e);
    }

    @Override
    public void onSwitch(boolean value) {
        // Reflects the loaded power state. The switch is checked programmatically, so no command
        // is sent, and the controls are enabled or greyed out to match.
        if (value) {
            switchAC.check(R.id.switch_left);
            enableControl();
        } else {
            switchAC.check(R.id.switch_right);
            disableControl();
        }
    }

    @Override
    public void onTemp(int value) {
        // Shows the bare number; the unit is in the separate tvUnit view.
        this.tvTemp.setText(String.valueOf(value));
    }

    @Override
    public void onMode(int value) {
        // 0 selects cold and 1 selects hot; any other value leaves the mode group as it is.
        if (value == 0) {//制冷
            switchMode.check(R.id.switch_cold);
        } else if (value == 1) {//制热
            switchMode.check(R.id.switch_hot);
        }
    }

    @Override
    public void onEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        // Stops the refresh spinner as onLoadSuccess does, so a swipe that returns an empty result
        // leaves no spinner running.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void onExecuteEnd() {
        // Counterpart of onExecuteStart, called on each command's success and failure path.
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).hideWaitingDialog();
    }

    private void enableControl() {
        //设置按钮可交互
        btnMinus.setBackgroundResource(R.drawable.btn_control_minus);
        btnMinus.setEnabled(true);
        rlMinus.setEnabled(true);
        btnAdd.setBackgroundResource(R.drawable.btn_control_add);
        btnAdd.setEnabled(true);
        rlAdd.setEnabled(true);
        switchModeCold.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.control_switch_cold, 0, 0);
        switchModeCold.setTextColor(getResources().getColor(R.color.control_text_dark));
        switchModeCold.setEnabled(true);
        switchModeHot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.control_switch_hot, 0, 0);
        switchModeHot.setTextColor(getResources().getColor(R.color.control_text_dark));
        switchModeHot.setEnabled(true);

        tvUnit.setTextColor(getResources().getColor(R.color.text_primary));
        tvTemp.setTextColor(getResources().getColor(R.color.text_primary));
        tvTempTitle.setTextColor(getResources().getColor(R.color.control_text_dark));
    }

    private void disableControl() {
        //设置按钮不可交互
        btnMinus.setBackgroundResource(R.drawable.ic_less_un);
        btnMinus.setEnabled(false);
        rlMinus.setEnabled(false);
        btnAdd.setBackgroundResource(R.drawable.ic_add_un);
        btnAdd.setEnabled(false);
        rlAdd.setEnabled(false);
        switchModeCold.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_zl_un, 0, 0);
        switchModeCold.setTextColor(getResources().getColor(R.color.control_text_dark_disable));
        switchModeCold.setEnabled(false);
        switchModeHot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_fr_un, 0, 0);
        switchModeHot.setTextColor(getResources().getColor(R.color.control_text_dark_disable));
        switchModeHot.setEnabled(false);

        tvUnit.setTextColor(getResources().getColor(R.color.control_text_dark_disable));
        tvTemp.setTextColor(getResources().getColor(R.color.control_text_dark_disable));
        tvTempTitle.setTextColor(getResources().getColor(R.color.control_text_dark_disable));
    }

    /**
     * List adapter with zero items and a single view type of 0, so the RecyclerView shows no rows
     * and onCreateViewHolder is not reached.
     */
    private class UnrealAdapter extends RecyclerAdapter<BaseJWSBean> {

        @Override
        protected int getItemViewType(int position, BaseJWSBean baseJWSBean) {
            return 0;
        }

        @Override
        protected ViewHolder<BaseJWSBean> onCreateViewHolder(View root, int viewType) {
            return null;
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }
}
