/*
 * Shows the available curtains as a two-column grid, and each row's open and close buttons reach
 * the presenter by adapter position. The adapter is built from presenter.getData(), and after a
 * load the fragment only notifies it of changes. The first view creation and a pull-to-refresh
 * both start a load, and the load result switches between the grid and an empty layout. Command
 * progress uses the host activity's waiting dialog when the host is a BaseActivity, and a failed
 * command rebinds its row.
 */
package net.torromex.smartclass.teacher.iot.module.curtain;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.common.recycler.RecyclerAdapter;
import net.torromex.smartclass.teacher.net.bean.iot.CurtainBean;
import net.torromex.smartclass.teacher.utils.GridSpacingItemDecoration;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

public class ControlCurtainFragment extends Fragment implements ControlCurtainContract.View{


    private ControlCurtainContract.Presenter controlCurtainPresenter;

    private RecyclerView recyclerView;
    private CurtainAdapter curtainAdapter;

    private LinearLayout emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static ControlCurtainFragment newInstance() {
        ControlCurtainFragment curtainFragment = new ControlCurtainFragment();
        return curtainFragment;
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
        // The presenter is created here, before onCreateView, because init reads its data to build
        // the adapter.
        controlCurtainPresenter = new ControlCurtainPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_curtain,container,false);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewData();
    }

    private void init(View view){

        // The grid gap is 17dp, or 24dp on tablets, converted to pixels. includeEdge also pads the
        // outer edges of the grid.
        int itemSpace = ScreenUtil.dip2px(getContext(),17.0f);
        final int spanCount = 2;
        final boolean includeEdge = true;
        if (TeacherApplication.isTablet())
            itemSpace = ScreenUtil.dip2px(getContext(),24.0f);

        curtainAdapter = new CurtainAdapter(controlCurtainPresenter.getData());
        recyclerView = (RecyclerView) view.findViewById(R.id.control_curtain_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),spanCount));
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(spanCount,itemSpace,includeEdge));
        recyclerView.setHasFixedSize(true);// 设置固定大小(优化性能)
        recyclerView.setAdapter(curtainAdapter);

        emptyView = (LinearLayout) view.findViewById(R.id.layout_empty);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initViewData();
            }
        });

        // Forward touches on the background to the list so it stays scrollable there
        view.findViewById(R.id.recycler_bg_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The list's return value tells the background whether the event was consumed.
                return recyclerView.onTouchEvent(event);
            }
        });
    }

    /**
     * Used for the first display and for pull-to-refresh. The refresh spinner is stopped later in
     * onLoadSuccess or onEmpty.
     */
    private void initViewData(){
        controlCurtainPresenter.loadCurtains();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadSuccess() {
        // Redraws all rows, then hides the empty layout and stops the refresh spinner.
        if (curtainAdapter!=null)
        curtainAdapter.notifyDataSetChanged();

        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onExecuteStart() {
        // The waiting dialog is shown only when the host is a BaseActivity; any other host gets no
        // progress indication.
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity)getActivity()).showWaittingDialog();
    }

    @Override
    public void onExecuteSuccess(int position) {
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity)getActivity()).hideWaitingDialog();
    }

    @Override
    public void onExecuteFail(int position) {
        // Rebinding the failed row redraws it from its bean, then the dialog is hidden.
        if (curtainAdapter!=null)
            curtainAdapter.notifyItemChanged(position);
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity)getActivity()).hideWaitingDialog();
    }

    @Override
    public void onRequestError(Throwable e) {
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity)getActivity()).onRequestError(e);
    }

    @Override
    public void onEmpty() {
        // Reached both when the load returns no curtains and when the load fails.
        emptyView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Every item uses one layout, so the layout id also serves as the view type.
     */
    private class CurtainAdapter extends RecyclerAdapter<CurtainBean>{

        public CurtainAdapter(List<CurtainBean> curtainBeans) {
            super(curtainBeans);
        }

        @Override
        protected int getItemViewType(int position, CurtainBean curtainBean) {
            return R.layout.adapter_control_curtain_item;
        }

        @Override
        protected ViewHolder<CurtainBean> onCreateViewHolder(View root, int viewType) {
            return new ControlCurtainFragment.ViewHolder(root);
        }
    }

    private class ViewHolder extends RecyclerAdapter.ViewHolder<CurtainBean>{

        private ImageView ivIcon;
        private TextView tvName;

        private LinearLayout switchCurtain;
        private TextView btnOpen;
        private TextView btnClose;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_ic);
            tvName = (TextView) itemView.findViewById(R.id.tv_curtain);

            switchCurtain = (LinearLayout) itemView.findViewById(R.id.control_switch);
            btnOpen = (TextView) itemView.findViewById(R.id.switch_left);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current index in the adapter, and the
                    // model uses it to index its curtain list.
                    controlCurtainPresenter.openCurtain(getAdapterPosition());
                }
            });
            btnClose = (TextView) itemView.findViewById(R.id.switch_right);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlCurtainPresenter.closeCurtain(getAdapterPosition());
                }
            });
        }

        @Override
        protected void onBind(CurtainBean curtainBean) {

            // Type values follow the model: 1 is the curtain created for hasCL and 2 the one for
            // hasJL. Any other value sets nothing here.
            if (curtainBean.type == 1) {
                ivIcon.setImageResource(R.drawable.ic_cl);
                tvName.setText(R.string.control_curtain_nor);
            } else if (curtainBean.type == 2) {
                ivIcon.setImageResource(R.drawable.ic_jl);
                tvName.setText(R.string.control_curtain_spe);
            }
        }
    }
}
