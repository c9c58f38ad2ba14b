/*
 * Shows the students' submissions for one homework passed in through the intent, with
 * pull-to-refresh, paged load-more, a name search and drop-down filters for class and correction
 * status. Every trigger (refresh, search, keyboard action, filter choice, load-more and an OK
 * result from the correcting screen) goes through getServerData. That method queries with the
 * shared fields pageNumber, pageSize, homeworkId, commentStatus, name and classId.
 * refreshHomeworkSubmitList then clears or appends rows in homeworkStatusBeanList, which the
 * adapter displays, and advances pageNumber only after a full page. The activity's loading
 * indicator is the swipe layout's spinner, switched by openOrClose.
 */
package net.torromex.smartclass.teacher.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quamenix.info.libraryapi.net.bean.HomeworkBean;
import com.quamenix.info.libraryapi.net.bean.HomeworkStatusBean;
import com.quamenix.info.libraryapi.net.bean.HomeworkStatusList;
import com.quamenix.info.libraryapi.net.bean.TargetInfo;
import com.quamenix.info.libraryapi.net.bean.TypeBean;
import com.welsania.libraryui.filter.DropDownMenu;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.homework.adapter.HomeworkDetailAdapter;
import net.torromex.smartclass.teacher.homework.adapter.HomeworkDropMenuAdapter;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.Subscription;
import rx.functions.Action1;

public class CourseHomeworkActivity extends BaseJWActivity implements View.OnClickListener {
    /**
     * Request code used when opening the correcting screen; onActivityResult matches it to decide
     * whether to reload.
     */
    private final int HOMEWORK_DETAIL = 199;
    /**
     * Menu titles for ordinary courses: a class menu and a status menu. When courseCategory is 2,
     * specialtyTitle is used instead and only the status menu appears.
     */
    public String[] specialtyTitles = {"全部授课班级","全部状态"};
    /**
     * Single-menu titles used when courseCategory is 2, so the only menu (position 0) is the
     * status filter.
     */
    public String[] specialtyTitle = {"全部状态"};
    private EditText inputName;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView studentHomeworkList;
    /**
     * Backing list shared with homeworkDetailAdapter; item clicks index into it by adapter
     * position, so it must stay in the same order as the adapter.
     */
    private List<HomeworkStatusBean> homeworkStatusBeanList = new ArrayList<>();
    private HomeworkDetailAdapter homeworkDetailAdapter;
    private HomeworkBean homeworkBean;
    //每页数量
    public int pageSize = 10;
    //当前页
    public int pageNumber = 1;
    /**
     * Shows the homework title once initViewData has the HomeworkBean.
     */
    private TextView title;
    /**
     * 作业批改状态 (0-未批改,1-已批改,2-未提交,3-全部状态,4-退回)
     */
    private int commentStatus = 3;
    /**
     * 要显示作业的班级ID,0为全部授课班级
     */
    private int classId = 0;
    /**
     * 学生姓名
     */
    private String name = "";
    private DropDownMenu dropDownMenu;
    private List<TypeBean> mClassList;
    private List<TypeBean> mStateList;
    public HomeworkDropMenuAdapter dropMenuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        changeScreenOrientation();
        setContentView(R.layout.activity_course_homework);
        super.onCreate(savedInstanceState);
    }

    private void initSwipeRefreshLayout() {
        // 给SwipeRefreshLayout设置颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 设置OnRefreshListener监听器实现刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes refreshHomeworkSubmitList clear the old rows instead
                // of appending to them.
                pageNumber = 1;
                getServerData();
            }
        });
    }

    @Override
    public void findView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.iv_homework_search).setOnClickListener(this);

        title = ((TextView) findViewById(R.id.tv_title));
        inputName = ((EditText) findViewById(R.id.et_homework_student_name));
        swipeRefreshLayout = ((SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget));
        studentHomeworkList = ((RecyclerView) findViewById(R.id.rv_student_homework_list));
    }

    @Override
    public void initView() {
        // A grid with span count 1 in vertical orientation lays items out as a single-column list.
        studentHomeworkList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        //设置搜索框不让输入表情
        inputName.setFilters(new InputFilter[]{filter});
        inputName.addTextChangedListener(mTextWatcher);
        inputName.clearFocus();
        inputName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Treats send, done and go IME actions, and a hardware Enter key-down, as a
                // search. Unlike the search icon, this path does not refuse an empty name, so it
                // reloads the unfiltered list. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //搜索
                    pageNumber = 1;
                    getServerData();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void registerEvents() {
        // When a request-error event is published on mRxManager, stops the load-more footer and
        // the refresh spinner so the screen does not stay in a loading state after a failed
        // request.
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (homeworkDetailAdapter != null) {
                    homeworkDetailAdapter.loadMoreComplete();
                }
                openOrClose(false);
            }
        });
        initSwipeRefreshLayout();
    }

    @Override
    public void initViewData() {
        homeworkBean = ((HomeworkBean) getIntent().getSerializableExtra("homeworkBean"));
        // Without a HomeworkBean the method returns before the adapter is created; getServerData
        // then just hides the spinner and returns.
        if (homeworkBean == null) {
            ToastUtil.showShort(this, "数据异常！");
            return;
        }
        homeworkDetailAdapter = new HomeworkDetailAdapter(R.layout.homework_list_item, homeworkStatusBeanList);
        homeworkDetailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeworkStatusBean homeworkStatusBean = homeworkStatusBeanList.get(position);
                long status = homeworkStatusBean.commentStatus;
                // Status 2 (not submitted) and status 4 (returned) have nothing to review, so only
                // statuses 0 and 1 open the correcting screen.
                if (status == 2 || status == 4) {//未提交/退回
                    ToastUtil.showShort(CourseHomeworkActivity.this, "未提交的作业无法查看及批改！");
                } else {
                    Intent intent = new Intent(CourseHomeworkActivity.this, HomeworkCorrectingActivity.class);
                    intent.putExtra("homeworkStatusBean", homeworkStatusBean);
                    intent.putExtra("homeworkId", homeworkBean.homeworkId);
                    intent.putExtra("position", position);
                    // The correcting screen is started for a result so that an OK reply reloads
                    // this list; see onActivityResult.
                    startActivityForResult(intent, HOMEWORK_DETAIL);
                }
            }
        });
        title.setText(homeworkBean.title);
        // Load-more reuses getServerData with the current pageNumber, which
        // refreshHomeworkSubmitList has already advanced after a full page.
        homeworkDetailAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getServerData();
            }
        }, studentHomeworkList);
        studentHomeworkList.setAdapter(homeworkDetailAdapter);

        View emptyView = getLayoutInflater().inflate(R.layout.activity_empty_view, null);
        TextView warningText = (TextView) emptyView.findViewById(R.id.tv_empty_text);
        warningText.setText(getString(R.string.homework_no_submit));
        homeworkDetailAdapter.setEmptyView(emptyView);
        // Entry 0 means all classes and matches classId's default. The publish targets follow it,
        // unless publishStatus is 2, in which case only the all-classes entry is offered.
        mClassList = new ArrayList<>();
        mClassList.add(new TypeBean(0,"全部授课班级"));
        if(homeworkBean != null && homeworkBean.publishStatus != 2) {
            if (homeworkBean.publishTarget != null && homeworkBean.publishTarget.size() > 0) {
                for (TargetInfo targetInfo : homeworkBean.publishTarget) {
                    mClassList.add(new TypeBean(targetInfo.id, targetInfo.name));
                }
            }
        }
        // Each entry id is a commentStatus code. The first entry, 3, means all statuses and
        // matches the field's default.
        mStateList = new ArrayList<>();
        mStateList.add(new TypeBean(3,"全部状态"));
        mStateList.add(new TypeBean(0,"未批改"));
        mStateList.add(new TypeBean(1,"已批改"));
        mStateList.add(new TypeBean(2,"未提交"));
        mStateList.add(new TypeBean(4,"退回"));
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu_homework);
        // courseCategory 2 gets the single status menu, with no class menu. The filter callback
        // branches on the same test.
        dropMenuAdapter = new HomeworkDropMenuAdapter(this, homeworkBean.courseCategory == 2?specialtyTitle:specialtyTitles, mClassList,mStateList,onFilterDoneListener);
        dropDownMenu.setMenuAdapter(dropMenuAdapter);
    }

    /**
     * urlValue carries the chosen entry's id as text and is parsed with Integer.parseInt, so a
     * non-numeric value would throw NumberFormatException. With two menus, position 0 sets classId
     * and any other position sets commentStatus; with one menu, every choice sets commentStatus.
     * For example, picking the 已批改 entry sets commentStatus to 1 and reloads from page 1.
     */
    public OnFilterDoneListener onFilterDoneListener = new OnFilterDoneListener() {
        @Override
        public void onFilterDone(int position, String positionTitle, String urlValue) {
            dropDownMenu.setPositionIndicatorText(position, positionTitle);
            dropDownMenu.close();
            if(homeworkBean.courseCategory != 2){
                if(position == 0){//班级刷选
                    classId = Integer.parseInt(urlValue);
                }else {//作业状态
                    commentStatus = Integer.parseInt(urlValue);
                }
            }else {
                commentStatus = Integer.parseInt(urlValue);
            }
            pageNumber = 1;
            getServerData();
        }
    };

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right:
                //跳转统计页面
                Intent intent = new Intent(this, HomeworkDetailActivity.class);
                // The id is concatenated with an empty string so it travels as a String extra.
                intent.putExtra("homeworkId", homeworkBean.homeworkId + "");
                startActivity(intent);
                break;
            case R.id.iv_homework_search:
                // An empty name is refused here with a toast; the text is still kept in the name
                // field.
                name = inputName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort(this, "请输入学生姓名！");
                    return;
                }
                pageNumber = 1;
                getServerData();
                break;
        }
    }

    /**
     * A null adapter means initViewData stopped early, so there is nothing to fill. On page 1,
     * load-more is re-enabled because an earlier short page may have switched it off. The
     * subscription is added to mCompositeSubscription so it is tracked with the activity's other
     * requests.
     */
    private void getServerData() {
        if (homeworkDetailAdapter == null) {
            openOrClose(false);
            return;
        }
        openOrClose(true);
        if(pageNumber == 1){
            homeworkDetailAdapter.setEnableLoadMore(true);
        }

        // Re-reading the box means a refresh, filter change or load-more also applies whatever
        // name is currently typed.
        name = inputName.getText().toString();
        Subscription subscribe = serviceManage.queryHomeworkSubmitDetail(TeacherApplication.getLoginToken(),pageNumber,pageSize,homeworkBean.homeworkId,commentStatus,name,classId)
                .subscribe(newSubscriber(new Action1<HomeworkStatusList>() {
                    @Override
                    public void call(HomeworkStatusList homeworkStatusList) {
                        refreshHomeworkSubmitList(homeworkStatusList);
                    }
                }));
        mCompositeSubscription.add(subscribe);
    }
    /**
     * 设置加载状态
     * @param open
     */
    private void openOrClose(boolean open){
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.setRefreshing(open);
        }
    }

    /**
     * On page 1 the old rows are cleared. A null list or fewer than pageSize items ends paging by
     * disabling load-more; a full page increments pageNumber for the next request. For example,
     * with pageSize 10, a first reply of 10 rows sets pageNumber to 2; a second reply of 4 rows is
     * appended, load-more is disabled and pageNumber stays at 2.
     */
    private void refreshHomeworkSubmitList(HomeworkStatusList homeworkStatusList) {
        if(pageNumber == 1){
            homeworkStatusBeanList.clear();
        }
        if (homeworkStatusList.list == null || homeworkStatusList.list.size() < pageSize) {
            //当前返回数目不足 禁止自动加载更多
            homeworkDetailAdapter.setEnableLoadMore(false);
        } else {
            //页码加一
            pageNumber++;
        }
        if (homeworkDetailAdapter == null) {
            homeworkStatusBeanList = homeworkStatusList.list;
        } else {
            if (homeworkStatusList.list != null) {
                homeworkStatusBeanList.addAll(homeworkStatusList.list);
            }
            // The adapter wraps homeworkStatusBeanList, so changing that list and notifying is
            // enough to redraw.
            homeworkDetailAdapter.notifyDataSetChanged();
        }
        studentHomeworkList.setTag(true);
        // Ends the load-more footer's loading state and hides the refresh spinner, whichever of
        // the two started the request.
        homeworkDetailAdapter.loadMoreComplete();
        openOrClose(false);
    }

    /**
     * Returning an empty string drops the incoming text; returning source keeps it unchanged.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (StringUtil.containsEmoji(source.toString())) {
                ToastUtil.showShort(CourseHomeworkActivity.this, "不支持表情");
                return "";
            }
            return source;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the correcting screen reports success, reloads from page 1 so changed statuses
        // show up. It also sets this activity's own result to OK, so whoever opened it learns that
        // something changed.
        if (requestCode == HOMEWORK_DETAIL
                && resultCode == RESULT_OK) {
            pageNumber = 1;
            getServerData();
            setResult(RESULT_OK);
        }
    }
}
