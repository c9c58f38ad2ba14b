/*
 * Shows the classroom lights as a grid of named switches, plus an open-all/close-all radio group,
 * and acts as the View for ControlLightPresenter. The presenter is created in onCreate. The
 * adapter is then built on the presenter's data list, which is the model's own list, so the model
 * refills it in place and the fragment only calls notify methods. User presses on the switches and
 * on the radio group become presenter commands. The presenter answers through the View callbacks,
 * which show or hide the host's waiting dialog, rebind rows, and set or revert the group's checked
 * button.
 */
package net.torromex.smartclass.teacher.iot.module.light;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.common.recycler.RecyclerAdapter;
import net.torromex.smartclass.teacher.net.bean.iot.LightBean;
import net.torromex.smartclass.teacher.utils.GridSpacingItemDecoration;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

public class ControlLightFragment extends Fragment implements ControlLightContract.View {

    /**
     * Created in onCreate, which runs before onCreateView, so it exists when init() asks it for
     * the adapter's list.
     */
    private ControlLightContract.Presenter controlLightPresenter;

    private RecyclerView recyclerView;
    private LightAdapter lightAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RadioGroup switchAll;
    private LinearLayout emptyView;

    public static ControlLightFragment newInstance() {
        ControlLightFragment controlLightFragment = new ControlLightFragment();
        return controlLightFragment;
    }

    public ControlLightFragment() {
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
        controlLightPresenter = new ControlLightPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_control_light, container, false);
        init(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewData();
    }

    /**
     * Reloads the lights each time the fragment becomes visible to the user; the null check skips
     * calls that arrive before onCreate has built the presenter.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && controlLightPresenter != null) {
            initViewData();
        }
    }

    private void init(View root) {
        // Phones get 2 columns with 16dp spacing; tablets get 3 columns with 24dp spacing.
        int spanCount = 2;
        int spacing = ScreenUtil.dip2px(getContext(), 16);
        if (TeacherApplication.isTablet()) {
            spanCount = 3;
            spacing = ScreenUtil.dip2px(getContext(), 24);
        }
        boolean includeEdge = true;

        // The adapter holds the list object that the model clears and refills on each load, so
        // notifyDataSetChanged is enough to show new data.
        lightAdapter = new LightAdapter(controlLightPresenter.getData());
        recyclerView = (RecyclerView) root.findViewById(R.id.control_light_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(lightAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.layout_swipe);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark));
        // Pull-to-refresh reloads the list; the spinner is stopped in onLoadSuccess or onEmpty.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initViewData();
            }
        });

        switchAll = (RadioGroup) root.findViewById(R.id.control_switch);
        switchAll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Only a user press sends openAll or closeAll. The check() calls in
                // onSwitchAllStatus and onExecuteAllFail also fire this listener, but no button is
                // pressed then, so they send no command.
                View radioButton = switchAll.findViewById(id);
                boolean pressed = (radioButton != null && radioButton.isPressed());
                if (pressed) {
                    switch (id) {
                        case R.id.switch_left:
                            controlLightPresenter.openAll();
                            break;
                        case R.id.switch_right:
                            controlLightPresenter.closeAll();
                            break;
                    }
                }
            }
        });
        emptyView = (LinearLayout) root.findViewById(R.id.layout_empty);

        // Touches on the background layout are passed to the recycler view, so gestures made there
        // act on the grid.
        root.findViewById(R.id.recycler_bg_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return recyclerView.onTouchEvent(event);
            }
        });
    }

    private void initViewData() {
        controlLightPresenter.loadLights();
    }

    @Override
    public void onLoadStart() {

    }

    /**
     * Rebinds every row from the refreshed beans, hides the empty view and stops the refresh
     * spinner.
     */
    @Override
    public void onLoadSuccess() {
        if (lightAdapter != null)
            lightAdapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The waiting dialog is shown only when the host is a BaseActivity; onExecuteEnd hides it
     * again.
     */
    @Override
    public void onExecuteStart() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showWaittingDialog();
        }
    }

    /**
     * No rebind is needed, because the switch already shows the state the user chose.
     */
    @Override
    public void onExecuteSuccess(int position) {
        onExecuteEnd();
    }

    /**
     * The model changes a bean only after a reply, so after a failure the bean keeps its old
     * state. Rebinding the row turns the switch and the label back.
     */
    @Override
    public void onExecuteFail(int position) {
        onExecuteEnd();
        if (lightAdapter != null)
            lightAdapter.notifyItemChanged(position);
    }

    /**
     * The model has updated every bean, so all rows are rebound to show the new state.
     */
    @Override
    public void onExecuteAllSuccess() {
        onExecuteEnd();
        if (lightAdapter != null)
            lightAdapter.notifyDataSetChanged();
    }

    /**
     * Reverts the group by checking the other button after 200 ms. For example, if the user
     * pressed left (open all) and the request failed, right becomes checked. The programmatic
     * check is not a press, so it sends nothing.
     */
    @Override
    public void onExecuteAllFail() {
        onExecuteEnd();
        switch (switchAll.getCheckedRadioButtonId()) {
            case R.id.switch_left:
                switchAll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchAll.check(R.id.switch_right);
                    }
                }, 200);
                break;
            case R.id.switch_right:
                switchAll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchAll.check(R.id.switch_left);
                    }
                }, 200);
                break;
        }
    }

    /**
     * Errors are shown by the host BaseActivity; with any other host they are dropped.
     */
    @Override
    public void onRequestError(Throwable throwable) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onRequestError(throwable);
        }
    }

    @Override
    public void onEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Left means all lights are open and right means all are closed; a mixed state clears both
     * buttons.
     */
    @Override
    public void onSwitchAllStatus(boolean allOpen, boolean allClose) {
        if (allOpen)
            switchAll.check(R.id.switch_left);
        else if (allClose)
            switchAll.check(R.id.switch_right);
        else
            switchAll.clearCheck();
    }

    private void onExecuteEnd() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideWaitingDialog();
        }
    }


    /**
     * Uses one item layout for every row and creates the fragment's ViewHolder for each.
     */
    private class LightAdapter extends RecyclerAdapter<LightBean> {
        public LightAdapter(List<LightBean> datas) {
            super(datas);
        }

        @Override
        protected int getItemViewType(int position, LightBean lightBean) {
            return R.layout.adapter_control_light_item;
        }

        @Override
        protected RecyclerAdapter.ViewHolder<LightBean> onCreateViewHolder(View root, int viewType) {
            return new ControlLightFragment.ViewHolder(root);
        }
    }

    /**
     * Binds one LightBean to a label and a switch, and sends open or close commands when the user
     * toggles the switch.
     */
    private class ViewHolder extends RecyclerAdapter.ViewHolder<LightBean> {

        private TextView tvLight;
        private Switch switchLight;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLight = (TextView) itemView.findViewById(R.id.tv_light);
            switchLight = (Switch) itemView.findViewById(R.id.switch_light);
            switchLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // setChecked in onBind also fires this listener while rows are rebound. The
                    // isPressed test keeps scrolling and notify calls from sending commands.
                    boolean pressed = compoundButton.isPressed();
                    if (pressed) {
                        if (checked) {
                            controlLightPresenter.openLight(getAdapterPosition());
                        } else {
                            controlLightPresenter.closeLight(getAdapterPosition());
                        }
                        // The label follows the switch at once; if the command fails,
                        // onExecuteFail rebinds the row and restores it.
                        tvLight.setSelected(checked);
                    }
                }
            });
        }

        @Override
        protected void onBind(LightBean item) {
            tvLight.setText(item.getName());
            if (item.isLightOpen()) {
                switchLight.setChecked(true);
                tvLight.setSelected(true);
            } else {
                switchLight.setChecked(false);
                tvLight.setSelected(false);
            }
        }
    }
}
