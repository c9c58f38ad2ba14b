/*
 * Shows the scene list as a grid and runs a scene when its name is tapped, acting as the view for
 * ControlScenePresenter. The presenter is built in onCreate, init binds the grid to the
 * presenter's data list, and onViewCreated and each pull-to-refresh call loadScenes. Load results
 * come back through onLoadSuccess or onEmpty, which refresh the grid or show the empty layout and
 * stop the refresh spinner. Running a scene shows and hides the waiting dialog of the host
 * BaseActivity.
 */
package net.torromex.smartclass.teacher.iot.module.scene;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.common.recycler.RecyclerAdapter;
import net.torromex.smartclass.teacher.net.bean.iot.SceneBean;
import net.torromex.smartclass.teacher.utils.GridSpacingItemDecoration;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

/**
 * 情景
 */

public class ControlSceneFragment extends Fragment implements ControlSceneContract.View {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyView;
    /**
     * Created in onCreate; it must exist before onCreateView because init reads its data list.
     */
    private ControlSceneContract.Presenter controlScenePresenter;
    private SceneAdapter sceneAdapter;

    public static ControlSceneFragment newInstance() {
        ControlSceneFragment fragment = new ControlSceneFragment();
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter takes the shared ControlSceneModel singleton, so the scene list is held
        // outside this fragment.
        controlScenePresenter = new ControlScenePresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_scene, container, false);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewData();
    }

    private void init(View root) {
        int spanCount = 2;   //手机上设置为2，平板上设置为3
        int spacing = ScreenUtil.dip2px(getContext(), 17);
        // Tablets widen the gap from 17dp to 24dp along with the third column; both values are
        // converted to pixels for the current screen density.
        if (TeacherApplication.isTablet()) {
            spanCount = 3;
            spacing = ScreenUtil.dip2px(getContext(), 24);
        }
        boolean includeEdge = true;

        // getData returns the model's sceneList, which loadScenes clears and refills in place
        // instead of replacing, so later loads only need notifyDataSetChanged.
        sceneAdapter = new SceneAdapter(controlScenePresenter.getData());

        recyclerView = (RecyclerView) root.findViewById(R.id.control_scene_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing,includeEdge));
        recyclerView.setHasFixedSize(true);   //防抖动  加载数据的时候
        recyclerView.setAdapter(sceneAdapter);

        emptyView = (LinearLayout) root.findViewById(R.id.layout_empty);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.layout_swipe);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull re-requests the list; the spinner is stopped again in onLoadSuccess or
                // onEmpty, and onEmpty is also reached when a load fails.
                initViewData();
            }
        });

        //***************列表的顶部和底部 有空白时  响应滑动事件 *************************
        root.findViewById(R.id.recycler_bg_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning the RecyclerView's result means the background consumes the touch only
                // when the list does.
                return recyclerView.onTouchEvent(motionEvent);
            }
        });

    }

    /**
     * Runs once after the view exists and again on every refresh.
     */
    private void initViewData() {
        controlScenePresenter.loadScenes();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadSuccess() {
        if (null != sceneAdapter) {
            sceneAdapter.notifyDataSetChanged();
        }
        // Hides the empty layout that an earlier empty or failed load may have shown.
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onExecuteStart() {
        // The dialog appears only when the host activity is a BaseActivity; other hosts get no
        // feedback.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showWaittingDialog();
        }

    }

    @Override
    public void onExecuteSuccess() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideWaitingDialog();
        }
    }

    /**
     * Only hides the dialog; the presenter has already passed the error to onRequestError.
     */
    @Override
    public void onExecuteFail() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideWaitingDialog();
        }
    }

    @Override
    public void onRequestError(Throwable e) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onRequestError(e);
        }
    }

    /**
     * The presenter also calls this when a load fails, so the empty layout doubles as the error
     * state.
     */
    @Override
    public void onEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Adapter with a single item type, for which it returns the item layout id.
     */
    private class SceneAdapter extends RecyclerAdapter<SceneBean> {

        public SceneAdapter(List<SceneBean> sceneBeans) {
            super(sceneBeans);
        }

        @Override
        protected int getItemViewType(int position, SceneBean sceneBean) {
            return R.layout.adapter_control_scene_item;
        }

        @Override
        protected RecyclerAdapter.ViewHolder<SceneBean> onCreateViewHolder(View root, int viewType) {
            return new ControlSceneFragment.ViewHolder(root);
        }
    }

    /**
     * Binds one scene name and turns taps on it into an openScene request.
     */
    private class ViewHolder extends RecyclerAdapter.ViewHolder<SceneBean> {
        private TextView tvSceneName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvSceneName = (TextView) itemView.findViewById(R.id.tv_scene);
            tvSceneName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position is passed as is and the model uses it to index its
                    // sceneList, so the adapter's order must match that list.
                    controlScenePresenter.openScene(getAdapterPosition());

                }
            });
        }

        @Override
        protected void onBind(SceneBean sceneBean) {
            tvSceneName.setText(sceneBean.sceneName);

        }
    }

}
