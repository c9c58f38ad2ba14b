/*
 * Shows the teaching overview of the current class and lets the teacher jump to the courseware.
 * onCreate builds the waiting dialog and an OverviewPresenter bound to this fragment. onCreateView
 * inflates the layout, binds the widgets and registers the presenter's event handler.
 * onViewCreated then shows the dialog and starts the load, and the result returns through the
 * OverviewContract.View callbacks, which switch between the course-target section, the
 * course-outline section and the empty state. The host hears about jumps and show/hide changes
 * through OnActionListener, and onDestroy releases the presenter.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.overview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.WaitingDialogUtil;

public class OverviewFragment extends Fragment implements OverviewContract.View {

    private CardView cvContainer;
    private ScrollView svContent;

    private RelativeLayout llEntryView;
    private TextView btnEntry;

    private ImageView ivCourseware;
    private View llCourseView;
    private TextView tvTarget;

    private TextView tvTitle, tvContent, tvWarm;

    private WaitingDialogUtil waitingDialog;
    private OverviewContract.Presenter overviewPresenter;

    /**
     * Host callback; while it is null, show/hide changes and courseware jumps are dropped.
     */
    private OnActionListener listener;

    public OverviewFragment() {}

    /**
     * Returns this so the call can be chained after newInstance().
     */
    public OverviewFragment setListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    public static OverviewFragment newInstance() {
        OverviewFragment fragment = new OverviewFragment();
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
        waitingDialog = new WaitingDialogUtil();
        overviewPresenter = new OverviewPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's event subscriptions and the shared model singleton, so a fragment
        // created later gets a fresh model.
        overviewPresenter.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_overview, container, false);
        init(view);
        overviewPresenter.registerEvents();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting the load here means every widget field was already bound by init, so the
        // presenter's callbacks find them set.
        initViewData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Mirrors fragment show/hide transactions to the host.
        if (listener != null) {
            if (hidden) listener.onHide();
            else listener.onShow();
        }
    }

    private void init(View root) {
        svContent = (ScrollView) root.findViewById(R.id.sv_content);
        cvContainer = (CardView) root.findViewById(R.id.iv_container);

        llEntryView = (RelativeLayout) root.findViewById(R.id.rl_entry_view); //加入课程父级布局
        btnEntry = (TextView) root.findViewById(R.id.btn_entry); //加入课程按钮
        btnEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both static LanServer flags to false before forwarding the jump.
                LanServer.isJoinInit = LanServer.isCourseInit = false;
                onGotoCourseware();
            }
        });

        ivCourseware = (ImageView) root.findViewById(R.id.iv_courseware); //课件图片
        tvTarget = (TextView) root.findViewById(R.id.tv_target_content); //教学目标

        llCourseView = root.findViewById(R.id.ll_course_view); //课程大纲父级布局
        tvTitle = (TextView) root.findViewById(R.id.tv_course_title); //课程标题
        tvContent = (TextView) root.findViewById(R.id.tv_course_content); //课程大纲

        tvWarm = (TextView) root.findViewById(R.id.tv_target_warm); //教学目标提示内容
    }

    private void initViewData() {
        // The dialog stays up until the presenter calls hideLoadingDialog, which it does on both
        // success and error.
        waitingDialog.show(getContext());
        overviewPresenter.loadTeachingOverview();
    }

    @Override
    public void onEmpty() {
        // Empty state: only the default bg_fm_new image remains, and both the course-outline and
        // join-course sections are hidden.
        ImageUtil.loadImgNoholder(ivCourseware, R.drawable.bg_fm_new);
        llCourseView.setVisibility(View.GONE);
        llEntryView.setVisibility(View.GONE);
    }

    @Override
    public void onCourseInfo(String title, String content) {
        // Hides the sv_content scroll view and shows the outline section instead. An empty title
        // keeps the layout's existing text, while an empty outline shows the placeholder 暂无内容.
        svContent.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(title)) tvTitle.setText(title);
        tvContent.setText(TextUtils.isEmpty(content) ? "暂无内容" : content);
        llCourseView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCourseTarget(String url, String target, boolean hasSource) {
        // An empty URL loads bg_fm_new directly; otherwise the URL is loaded with bg_fm_new passed
        // alongside it.
        if (!TextUtils.isEmpty(url)) ImageUtil.loadImgNoholder(ivCourseware, url, R.drawable.bg_fm_new);
        else ImageUtil.loadImgNoholder(ivCourseware, R.drawable.bg_fm_new);
        if (!TextUtils.isEmpty(target)) tvTarget.setText(target);
        // The join button shows only when hasSource is true; the presenter passes its courseware
        // flag here.
        llEntryView.setVisibility(hasSource ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showWarm(int which) {
        // setText(int) looks the text up in the string resources.
        tvWarm.setText(which);
    }

    @Override
    public void hideLoadingDialog() {
        waitingDialog.hide();
    }

    @Override
    public void onGotoCourseware() {
        // A jump, whether from the button or from the presenter's event, is forwarded only while
        // this fragment is shown and a listener is set.
        if (!isHidden() && listener != null) listener.onAction();
    }

    /**
     * Implemented by the host: onAction receives a courseware jump, and onShow/onHide mirror
     * onHiddenChanged.
     */
    public interface OnActionListener {
        void onAction();

        void onShow();

        void onHide();
    }
}
