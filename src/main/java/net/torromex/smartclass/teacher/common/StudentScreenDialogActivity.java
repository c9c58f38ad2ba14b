/*
 * Hosts a full-screen dialog where the teacher picks student screen captures to project, either
 * one image or, in compare mode, two to four images merged on the server. The latest and history
 * captures come from static lists in ClassMainModel and are shown in two horizontal galleries,
 * optionally filtered by group tabs. Gallery clicks, delete buttons and the mode button all edit
 * one shared selection list, then call refreshView and notify both adapters so the preview area
 * and the check marks stay in step. The show button either projects the first selection and opens
 * the comment editor, or sends the compare request and closes once the merged image URL returns.
 * Finishing moves every latest capture into the history lists, once per activity.
 */
package net.torromex.smartclass.teacher.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.CommentsEditActivity;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainModel;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainPresenter;
import net.torromex.smartclass.teacher.common.recycler.RecyclerAdapter;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.ComposeInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlApplicationScreen;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlCompareScreen;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class StudentScreenDialogActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The current selection, in click order; index 0 is what single-image projection uses, and
     * outside compare mode it holds at most one entry.
     */
    private List<ControlApplicationScreen> selectScreenList;

    private View layout_bg;
    private View dialog_layout;

    private TextView history_text;
    private TextView new_text;
    private View new_layout;
    private View no_new_item_tips;
    private RecyclerView history_view;
    private View history_layout;
    private View no_history_item_tips;
    private View tips_layout;
    private View no_tips_layout;
    private TextView name_tv_0;
    private ImageView image_0;
    private List<ImageView> imageViews;
    private List<TextView> nametextViews;
    private List<View> layoutList;

    private List<View> delList;
    /**
     * The four arrays below are parallel: slot i of each names the tile, image, name label and
     * delete button of the i-th preview tile, so the selection shown as tiles can never exceed
     * four entries.
     */
    private int[] imgLayoutIds={
            R.id.image_layout_1,
            R.id.image_layout_2,
            R.id.image_layout_3,
            R.id.image_layout_4
    };

    private int[] imgIds={
            R.id.image_1,
            R.id.image_2,
            R.id.image_3,
            R.id.image_4
    };

    private int[] nameIds={
            R.id.name_tv_1,
            R.id.name_tv_2,
            R.id.name_tv_3,
            R.id.name_tv_4
    };

    private int[] delIds={
            R.id.delete_1,
            R.id.delete_2,
            R.id.delete_3,
            R.id.delete_4
    };

    private GalleryAdapter preAdapter;
    private RecyclerView list_view;

    private  Context mContext;

    private View listview_layout;

    private TextView model_btn;

    /**
     * Read by the gallery adapters to show the select circles and allow up to four picks, and by
     * showScreen to choose between single and merged projection.
     */
    private boolean compareMode=false;


    //分组
    private GroupTabAdapter mGroupTabAdapter;
    private RecyclerView mGroupTabView;
    private List<GroupTab> mGroupTabs;

    /**
     * The tab currently highlighted in the latest-captures tab strip; the history strip keeps its
     * own tab below so the two filters change independently.
     */
    private GroupTab mSeletedTab;

    //分组历史
    private GroupTabAdapter mGroupHisTabAdapter;
    private RecyclerView mGroupHisTabView;
    private List<GroupTab> mGroupHisTabs;

    private GroupTab mSeletedHisTab;

    private GalleryAdapter historyAdapter;

    private int mGroupNum = 25;

    /**
     * Order matters here: init creates the selection list and finds the views that initData and
     * initDefault write to, initDefault may preselect one capture, and refreshView then draws that
     * selection. On API levels above 18 the status bar is made translucent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_student_screen_dialog);
        if (Build.VERSION.SDK_INT > 18){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        init();
        initData();
        initDefault();
        refreshView();
    }

    /**
     * Finds the views, wires listeners and event subscriptions, and starts the entry animations;
     * it touches only views, so it must run before any method that changes visibility or text.
     */
    private void init(){

        selectScreenList = new ArrayList<>();

        //背景
        layout_bg = findViewById(R.id.layout_bg);
        // Setting a listener makes the view clickable, so touches on the background and on the
        // dialog body are consumed here and do nothing.
        layout_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //内容
        dialog_layout = findViewById(R.id.dialog_layout);
        dialog_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
        }
    });
    // showScreen returns true only when a single image was sent; the dialog then closes after 1500
    // ms. In the compare path it returns false and onRequestCompareUrlEnd closes the dialog after
    // the merged URL arrives.
    findViewById(R.id.show_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(showScreen()) {
                findViewById(R.id.show_btn).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
                    }
                }, 1500);
            }

        }
    });

    model_btn = (TextView)findViewById(R.id.model_btn);
    model_btn.setOnClickListener(this);
    layoutList = new ArrayList<>();
    delList = new ArrayList<>();
    imageViews = new ArrayList<>();
    nametextViews = new ArrayList<>();
    // Builds the four tile lists in matching order from the parallel id arrays; every delete
    // button starts with an empty tag, which onClick treats as nothing to delete.
    for(int i=0;i<imgLayoutIds.length;i++){
        View vi = findViewById(imgLayoutIds[i]);
        layoutList.add(vi);
        View dl = findViewById(delIds[i]);
        // An empty tag means the delete button has no selection to remove until refreshView
        // assigns a URL to it.
        dl.setTag("");
        dl.setOnClickListener(this);
        delList.add(dl);
        ImageView im = (ImageView)findViewById(imgIds[i]);
        imageViews.add(im);
        TextView tm = (TextView) findViewById(nameIds[i]);
        nametextViews.add(tm);
    }
    //显示控制
    tips_layout = findViewById(R.id.tips_layout);
    image_0 = (ImageView) findViewById(R.id.image_0);
    name_tv_0 = (TextView) findViewById(R.id.name_tv_0);
    no_tips_layout = findViewById(R.id.no_tips_layout);


    list_view = (RecyclerView)findViewById(R.id.list_view);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    list_view.setLayoutManager(linearLayoutManager);
    // The adapter holds the ClassMainModel list itself rather than a copy, so additions made
    // elsewhere show after a notifyDataSetChanged.
    preAdapter = new GalleryAdapter(ClassMainModel.studentPollInfoList);
    list_view.setAdapter(preAdapter);


    new_layout = findViewById(R.id.new_layout);
    no_new_item_tips = findViewById(R.id.no_new_item_tips);
    history_view = (RecyclerView)findViewById(R.id.history_view);
    LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
    linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
    history_view.setLayoutManager(linearLayoutManager2);
    historyAdapter = new GalleryAdapter(ClassMainModel.studentPollInfoHistoryList);
    history_view.setAdapter(historyAdapter);
    history_layout = findViewById(R.id.history_layout);
    no_history_item_tips = findViewById(R.id.no_history_item_tips);
    new_text = (TextView)findViewById(R.id.new_text);
    new_text.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectNew();
        }
    });
    history_text = (TextView)findViewById(R.id.history_text);
    history_text.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectHistory();
        }
    });
    new_layout.setVisibility(View.VISIBLE);
    history_layout.setVisibility(View.GONE);

    // The dialog body fades in over 350 ms; the gallery panel stays invisible for 300 ms and then
    // slides up from 150 dp below its place over 300 ms.
    AnimatorSet animator = new AnimatorSet();
    animator.playTogether(
            ObjectAnimator.ofFloat(dialog_layout, "alpha", 0, 1));
    animator.setInterpolator(new AccelerateInterpolator());
    animator.setDuration(350);
    animator.start();

    listview_layout = findViewById(R.id.listview_layout);
    listview_layout.setVisibility(View.INVISIBLE);
    listview_layout.postDelayed(new Runnable() {
        @Override
        public void run() {
            listview_layout.setVisibility(View.VISIBLE);
            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(listview_layout, "translationY", ScreenUtil.dip2px(mContext, 150.0F), 0));
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(300);
            animator.start();
        }
    }, 300);
        // A refresh event redraws the latest gallery and updates the two tab counts; the three
        // events below just close the dialog with no transition animation.
        mRxManager.on("event_refresh_screen_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                preAdapter.notifyDataSetChanged();
                initData();
            }
        });
        mRxManager.on("event_close_all_ppw", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
                overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
            }
        });
        mRxManager.on("event_end_class", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
                overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
            }
        });
        mRxManager.on("event_enter_screen_show", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
                overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
            }
        });

        // Group tabs are built only when grouping is on, with one tab per group in the group list
        // plus an "all" tab.
        if (GroupHelper.isGroupable()) {
            //处理分组
            mGroupNum = GroupHelper.getGroupListInfo().group.size();
            initGroupTab();
        }

    }

    /**
     * Builds two separate tab strips, one over the latest gallery and one over the history
     * gallery. Tab index 0 shows the whole list and tab k shows entry k-1 of the matching
     * per-group list; with four groups each strip gets five tabs, 0 to 4. With zero groups it
     * returns before any tab view is set up.
     */
    private void initGroupTab() {

        if (mGroupNum == 0){
            return;
        }

        //"全部" 标签加上每个分组一个标签
        mGroupTabs = new ArrayList<>();
        // The loop runs to mGroupNum inclusive so the extra index 0 can serve as the "all" tab,
        // which starts selected.
        for (int i=0; i<=mGroupNum; i++) {
            GroupTab tab = new GroupTab();
            tab.index = i;
            if (i == 0){
                tab.isSelected = true;
                mSeletedTab = tab;
            }
            mGroupTabs.add(tab);
        }

        mGroupHisTabs = new ArrayList<>();
        for (int i=0; i<=mGroupNum; i++) {
            GroupTab tab = new GroupTab();
            tab.index = i;
            if (i == 0){
                tab.isSelected = true;
                mSeletedHisTab = tab;
            }
            mGroupHisTabs.add(tab);
        }


        mGroupTabAdapter = new GroupTabAdapter();
        mGroupTabAdapter.replace(mGroupTabs);
        mGroupTabAdapter.setListener(new RecyclerAdapter.AdapterListenerImpl<GroupTab>(){

            // Moves the highlight to the clicked tab, then points the latest gallery at the
            // matching list and shows the empty tip when that list is null, missing or empty.
            @Override
            public void onItemClick(RecyclerAdapter.ViewHolder holder, GroupTab groupTab) {
                super.onItemClick(holder, groupTab);
                no_new_item_tips.setVisibility(View.GONE);
                //更换分组
                mSeletedTab.isSelected = false;
                mSeletedTab =  groupTab;
                mSeletedTab.isSelected = true;
                mGroupTabAdapter.notifyDataSetChanged();
                if (groupTab.index == 0) {
                    //全部
                    preAdapter.setData(ClassMainModel.studentPollInfoList);
                    no_new_item_tips.setVisibility(ClassMainModel.studentPollInfoList.size() == 0 ? View.VISIBLE : View.GONE);
                }else {
                    if (ClassMainModel.groupPollInfoList == null){
                        no_new_item_tips.setVisibility(View.VISIBLE);
                        preAdapter.setData(new ArrayList<ControlApplicationScreen>());
                    }else {
                        // Tab k reads groupPollInfoList.get(k-1); for example, tab 3 with only two
                        // group lists fails this check and shows an empty gallery with the tip
                        // rather than reading past the end.
                        if (groupTab.index <= ClassMainModel.groupPollInfoList.size()){
                            preAdapter.setData(ClassMainModel.groupPollInfoList.get(groupTab.index - 1) == null ? new ArrayList<ControlApplicationScreen>() : ClassMainModel.groupPollInfoList.get(groupTab.index - 1));
                            no_new_item_tips.setVisibility(ClassMainModel.groupPollInfoList.get(groupTab.index - 1) == null || ClassMainModel.groupPollInfoList.get(groupTab.index - 1).size() == 0 ? View.VISIBLE : View.GONE);
                        }else {
                            no_new_item_tips.setVisibility(View.VISIBLE);
                            preAdapter.setData(new ArrayList<ControlApplicationScreen>());
                        }
                    }
                }
                preAdapter.notifyDataSetChanged();
            }
        });

        mGroupHisTabAdapter = new GroupTabAdapter();
        mGroupHisTabAdapter.replace(mGroupHisTabs);
        mGroupHisTabAdapter.setListener(new RecyclerAdapter.AdapterListenerImpl<GroupTab>(){

            // Same tab logic as the latest strip, but it reads the per-group history lists and
            // drives the history gallery and its empty tip.
            @Override
            public void onItemClick(RecyclerAdapter.ViewHolder holder, GroupTab groupTab) {
                super.onItemClick(holder, groupTab);
                no_history_item_tips.setVisibility(View.GONE);
                //更换分组
                mSeletedHisTab.isSelected = false;
                mSeletedHisTab =  groupTab;
                mSeletedHisTab.isSelected = true;
                mGroupHisTabAdapter.notifyDataSetChanged();
                if (groupTab.index == 0) {
                    //全部
                    historyAdapter.setData(ClassMainModel.studentPollInfoHistoryList);
                    no_history_item_tips.setVisibility(ClassMainModel.studentPollInfoHistoryList.size() == 0 ? View.VISIBLE : View.GONE);
                }else {
                    if (ClassMainModel.groupHisPollInfoList == null){
                        no_history_item_tips.setVisibility(View.VISIBLE);
                        historyAdapter.setData(new ArrayList<ControlApplicationScreen>());
                    }else {
                        if (groupTab.index <= ClassMainModel.groupHisPollInfoList.size()){
                            historyAdapter.setData(ClassMainModel.groupHisPollInfoList.get(groupTab.index - 1) == null ? new ArrayList<ControlApplicationScreen>() : ClassMainModel.groupHisPollInfoList.get(groupTab.index - 1));
                            no_history_item_tips.setVisibility(ClassMainModel.groupHisPollInfoList.get(groupTab.index - 1) == null || ClassMainModel.groupHisPollInfoList.get(groupTab.index - 1).size() == 0 ? View.VISIBLE : View.GONE);
                        }else {
                            no_history_item_tips.setVisibility(View.VISIBLE);
                            historyAdapter.setData(new ArrayList<ControlApplicationScreen>());
                        }
                    }
                }
                historyAdapter.notifyDataSetChanged();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        mGroupTabView = (RecyclerView) findViewById(R.id.rv_tab);
        mGroupTabView.setVisibility(View.VISIBLE);
        mGroupTabView.setLayoutManager(linearLayoutManager);
        mGroupTabView.setAdapter(mGroupTabAdapter);

        mGroupHisTabView = (RecyclerView) findViewById(R.id.rv_tab_history);
        mGroupHisTabView.setVisibility(View.VISIBLE);
        mGroupHisTabView.setLayoutManager(linearLayoutManager2);
        mGroupHisTabView.setAdapter(mGroupHisTabAdapter);
    }

    /**
     * Switches to the history panel: the history tab takes the selected background and color, the
     * latest tab is reset to white, and the history gallery is redrawn so its check marks match
     * the current selection.
     */
    private void selectHistory(){
        new_text.setTextColor(ContextCompat.getColor(mContext, R.color.item_tab_screen));
        history_text.setBackgroundResource(R.drawable.tab_select_bg);
        history_text.setTextColor(ContextCompat.getColor(mContext, R.color.common_button_default));
        new_text.setBackgroundColor(Color.WHITE);
        new_layout.setVisibility(View.GONE);
        history_layout.setVisibility(View.VISIBLE);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of selectHistory for the latest panel; the selection list is not touched, so a pick
     * made in one panel stays selected after switching.
     */
    private void selectNew(){
        history_text.setTextColor(ContextCompat.getColor(mContext, R.color.item_tab_screen));
        new_text.setBackgroundResource(R.drawable.tab_select_bg);
        new_text.setTextColor(ContextCompat.getColor(mContext, R.color.common_button_default));
        history_text.setBackgroundColor(Color.WHITE);
        new_layout.setVisibility(View.VISIBLE);
        history_layout.setVisibility(View.GONE);
        preAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the mode button and the four tile delete buttons; gallery item clicks go through the
     * adapter's own listener instead.
     */
    @Override
    public void onClick(View v) {
        if(v==model_btn){
            // The button's selected state is the record of whether compare mode is on, so it is
            // toggled here and read again on the next click.
            if(model_btn.isSelected()){
                outCompareMode();
            }else{
                intoCompareMode();
            }
        }else if (delList.contains(v)){
            // The tag is the URL refreshView stored for this tile; only the first selection with
            // an equal URL is removed, and both galleries are redrawn to clear its check mark.
            String url = (String)v.getTag();
            if(!StringUtil.isEmpty(url)){
                for(int i=0;i<selectScreenList.size();i++){
                    if(url.equals(selectScreenList.get(i).url)){
                        selectScreenList.remove(i);
                        refreshView();
                        preAdapter.notifyDataSetChanged();
                        historyAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entering compare mode first trims the selection to its first entry, then turns on the select
     * circles in both galleries and redraws the preview.
     */
    private void intoCompareMode(){
        model_btn.setSelected(true);
        model_btn.setText("退出对比模式");
        model_btn.setTextColor(0xfff44336);
        handleSelectScreenList();
        compareMode = true;
        preAdapter.notifyDataSetChanged();
        historyAdapter.notifyDataSetChanged();
        refreshView();
    }

    /**
     * Leaving compare mode trims the selection to its first entry so the single-image mode's limit
     * of one holds again.
     */
    private void outCompareMode(){
        model_btn.setSelected(false);
        model_btn.setText("对比模式");
        model_btn.setTextColor(0xff091930);
        handleSelectScreenList();
        compareMode = false;
        preAdapter.notifyDataSetChanged();
        historyAdapter.notifyDataSetChanged();
        refreshView();
    }

    /**
     * Keeps only index 0 by removing from the end down to index 1; for a selection of three,
     * indexes 2 and 1 are removed. Lists of size zero or one are left as they are.
     */
    private void  handleSelectScreenList(){
        if(selectScreenList!=null){
            int size = selectScreenList.size();
            if(size>1){
                for(int i=size-1;i>0;i--){
                    selectScreenList.remove(i);
                }
            }
        }

    }

    /**
     * Returns true only when one image was sent directly. An empty selection just shows a toast;
     * compare mode with one image falls back to single projection; two to four images send the
     * compare event, show a waiting dialog and request the merged image.
     */
    private boolean showScreen(){
        boolean isShow = false;
        if(selectScreenList.size()==0){
            ToastUtil.showShort(mContext, "请选择投屏图片");
        }else{
            if(compareMode){
                if(selectScreenList.size()==1){
                    ontoScreen();
                    isShow = true;
                }else{
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    ControlCompareScreen data = new ControlCompareScreen();
                    data.urllist = selectScreenList;
                    // The whole selection list is serialized as urllist, so every field of each
                    // selected entry goes into the message.
                    String json = gson.toJson(data, ControlCompareScreen.class);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_COMPARE_SCREEN, json);
                    showWaittingDialog();
                    // Any error while building or sending the compose request is dropped here,
                    // leaving the waiting dialog up until onResume hides it.
                    try {
                        requestCompareUrl();
                    } catch (Exception e) {
                    }
                }
            }else{
                ontoScreen();
                isShow = true;
            }
        }
        return isShow;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideWaitingDialog();
    }

    /**
     * Projects selection index 0: sends its name, URL, user id and the main screen id, records the
     * URL on LanServer, then opens CommentsEditActivity with the same URL and name. showScreen
     * calls it only with a non-empty selection; -1 is passed as the snapshot id.
     */
    private void ontoScreen(){
        Map<String, String> map = new HashMap<String, String>();
        String ImageUrl;

        ImageUrl = selectScreenList.get(0).url;
        String name = selectScreenList.get(0).name;
        String usrId = selectScreenList.get(0).userId;
        map.put("name", name);
        map.put("url", ImageUrl);
        map.put("screenId", LanServer.mainScreenId);
        map.put("userId", usrId);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_SCREEN,map);
        LanServer.imageURL = ImageUrl;
        Intent subIntent = new Intent(this,CommentsEditActivity.class);
        subIntent.putExtra("url",ImageUrl);
        subIntent.putExtra("name",name);
        subIntent.putExtra("snapshotContentId",(long)-1);
        startActivity(subIntent);
    }

    /**
     * Redraws the preview area from the selection. It first hides all four tiles and clears their
     * delete tags so tiles left from a larger earlier selection disappear. Zero entries show the
     * empty placeholder, one entry shows the large single preview with its name, and two or more
     * fill tiles 0 to n-1 and give each delete button its entry's URL.
     */
    private void refreshView(){
        for(int i=0;i<imgLayoutIds.length;i++){
            View vi = layoutList.get(i);
            vi.setVisibility(View.GONE);
            View dl = delList.get(i);
            dl.setTag("");
        }
        if(selectScreenList.size()==0){
            tips_layout.setVisibility(View.VISIBLE);
            no_tips_layout.setVisibility(View.VISIBLE);
            image_0.setImageDrawable(null);
            name_tv_0.setVisibility(View.GONE);
        }else if(selectScreenList.size()==1){
            tips_layout.setVisibility(View.VISIBLE);
            no_tips_layout.setVisibility(View.GONE);
            ImageUtil.loadImgNoholder(image_0, selectScreenList.get(0).url);
            name_tv_0.setVisibility(View.VISIBLE);
            name_tv_0.setText(selectScreenList.get(0).name);
        }else{
            tips_layout.setVisibility(View.GONE);
            image_0.setImageDrawable(null);
            name_tv_0.setVisibility(View.GONE);

            // Indexes the four-slot tile lists directly, which relies on the gallery click handler
            // refusing a fifth selection.
            for(int i=0;i<selectScreenList.size();i++){
                View vi = layoutList.get(i);
                vi.setVisibility(View.VISIBLE);

                View dl = delList.get(i);
                dl.setTag(selectScreenList.get(i).url);

                ImageView im = imageViews.get(i);
                ImageUtil.loadImgNoholder(im, selectScreenList.get(i).url);
                TextView tm = nametextViews.get(i);
                tm.setText(selectScreenList.get(i).name);
            }
        }

    }
    /**
     * Shows each empty tip only when its list exists and has no entries, and writes the entry
     * counts into the two tab titles, for example 3 latest captures give a title ending in "(3)".
     */
    private void initData(){
        if(ClassMainModel.studentPollInfoList!=null
                &&ClassMainModel.studentPollInfoList.size()==0){
            no_new_item_tips.setVisibility(View.VISIBLE);
        }else{
            no_new_item_tips.setVisibility(View.GONE);
        }

        if(ClassMainModel.studentPollInfoHistoryList!=null
                &&ClassMainModel.studentPollInfoHistoryList.size()==0){
            no_history_item_tips.setVisibility(View.VISIBLE);
        }else{
            no_history_item_tips.setVisibility(View.GONE);
        }

        new_text.setText("最新投屏(" + ClassMainModel.studentPollInfoList.size() + ")");
        history_text.setText("历史投屏(" + ClassMainModel.studentPollInfoHistoryList.size() + ")");
    }

    /**
     * Preselects the first latest capture and opens the latest tab; if there are none, it falls
     * back to the first history capture and the history tab; with both lists empty nothing is
     * selected.
     */
    private void initDefault(){
        if(ClassMainModel.studentPollInfoList.size()>0){
            selectScreenList.add(ClassMainModel.studentPollInfoList.get(0));
            selectNew();
        }else if(ClassMainModel.studentPollInfoHistoryList.size()>0){
            selectScreenList.add(ClassMainModel.studentPollInfoHistoryList.get(0));
            selectHistory();
        }
    }

	/**
	 * Sends one object per selected image, with the image URL as fileName and the student name as
	 * studentName, to the compose API. The call is tied to the activity lifecycle through
	 * bindToLifecycle, and the fileName in the reply is used as the merged image URL.
	 */
	private void requestCompareUrl() throws JSONException {
        JSONArray data = new JSONArray();
		for(ControlApplicationScreen st : selectScreenList) {
			JSONObject obj = new JSONObject();
			obj.put("fileName", st.url);
			obj.put("studentName",st.name);
			data.put(obj);
		}

		APIServiceManage.getInstance().compose(data.toString())
				.compose(this.<ComposeInfo>bindToLifecycle())
				.subscribe(newSubscriber(new Action1<ComposeInfo>() {
					@Override
					public void call(ComposeInfo result) {
						onRequestCompareUrlEnd(result.fileName);
					}
				}));
	}

    /**
     * Projects the merged image to the main screen as a teacher entry named after the image count,
     * for example three images give the name "3分对比模式". It also posts event_show_screen with the
     * same data to local listeners and closes the dialog 200 ms later.
     */
    private void onRequestCompareUrlEnd(String url){
        Map<String, String> map = new HashMap<String, String>();
        map.put("name",String.valueOf(selectScreenList.size())+"分对比模式");
        map.put("url",url);
        map.put("screenId", LanServer.mainScreenId);
        map.put("isTeacher", "true");
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_SCREEN, map);
        ControlApplicationScreen info = new ControlApplicationScreen();
        info.isTeacher = true;
        info.screenId = LanServer.mainScreenId;
        info.name = String.valueOf(selectScreenList.size())+"分对比模式";
        info.url = url;
        mRxManager.post("event_show_screen", info);
        findViewById(R.id.show_btn).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
            }
        }, 200);
    }

    /**
     * Gallery of captures shared by the latest and history panels. Each item shows its image, name
     * and a select marker drawn from the outer selection list, and a click toggles that item in
     * the selection.
     */
    public class GalleryAdapter
            extends RecyclerView.Adapter<GalleryAdapter.PreItem> {

        List<ControlApplicationScreen> mList;
        public GalleryAdapter(List<ControlApplicationScreen> lst){
            this.mList = lst;
        }

        /**
         * Only swaps the list reference; the caller must call notifyDataSetChanged, as the group
         * tab listeners do.
         */
        public void setData(List<ControlApplicationScreen> lst){
            this.mList = lst;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public PreItem onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.screen_view_item , viewGroup, false);
            PreItem item = new PreItem(view);
            item.mImg = (ImageView)view.findViewById(R.id.image_view);
            item.select_btn = (ImageView)view.findViewById(R.id.select_btn);
            item.select_view = view.findViewById(R.id.select_view);
            item.name = (TextView)view.findViewById(R.id.name);
            item.item = (RelativeLayout)view.findViewById(R.id.item_view);
            item.item.setOnClickListener(mClickListener);
            return item;
        }

        @Override
        public void onBindViewHolder(PreItem viewHolder, int i) {
            // The position is stored as the tag so the click listener can find the entry in mList
            // again.
            ControlApplicationScreen data = mList.get(i);
            ImageUtil.loadImg(viewHolder.mImg, data.url, R.mipmap.default_image, R.mipmap.default_image);
            viewHolder.item.setTag(i);

            // Selection is matched through the list's contains check, so an entry is marked in
            // both galleries when the same entry object sits in both lists.
            if(selectScreenList.contains(data)){
                viewHolder.select_view.setVisibility(View.VISIBLE);
                viewHolder.select_btn.setImageResource(R.mipmap.circle_sel);
            }else{
                viewHolder.select_view.setVisibility(View.GONE);
                viewHolder.select_btn.setImageResource(R.mipmap.circle_nor);
            }
            if(compareMode){
                viewHolder.select_btn.setVisibility(View.VISIBLE);
            }else{
                viewHolder.select_btn.setVisibility(View.GONE);
            }
            viewHolder.name.setText(data.name);

        }

        public class PreItem extends RecyclerView.ViewHolder{
            ImageView mImg;
            ImageView select_btn;
            View select_view;
            TextView name;
            RelativeLayout	item;

            public PreItem(View arg0) {
                super(arg0);
            }
        }
        private View.OnClickListener mClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a selected entry removes it. Otherwise compare mode appends it unless
                // four are already chosen, and single mode replaces the whole selection with it.
                // Both galleries share the selection, but only this adapter is notified here.
                int sNum =  (int)v.getTag();
                ControlApplicationScreen cScreen=mList.get(sNum);
                if(selectScreenList.contains(cScreen)){
                    selectScreenList.remove(cScreen);
                }else{
                    if(compareMode){
                        if(selectScreenList.size()>=4){
                            ToastUtil.showShort(mContext, "最多只能选择四张投屏");
                            return;
                        }
                        selectScreenList.add(cScreen);
                    }else{
                        selectScreenList.clear();
                        selectScreenList.add(cScreen);
                    }
                }
                refreshView();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The first call hides the background and uses that as a flag: it prepends all latest captures
     * to the history list, clears the latest list and its per-group copies, and tells the teacher
     * side with an empty message. Any later call, for example from a delayed close and an event
     * arriving together, only finishes, so captures are never moved twice.
     */
    @Override
    public void finish() {
        if (layout_bg.getVisibility() == View.GONE){
            super.finish();
        }else {
            layout_bg.setVisibility(View.GONE);
            //投屏信息移动到历史
            ClassMainModel.studentPollInfoHistoryList.addAll(0, ClassMainModel.studentPollInfoList);

            ClassMainModel.studentPollInfoList.clear();

            if (ClassMainModel.groupPollInfoList != null) {
                //分组下也是如此
                ClassMainPresenter.addPollInfoListToHistory();
            }
            ClassMainPresenter.clearPollInfoList();


            Map<String, String> map = new HashMap<>();
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_ADD_HISTORY_SCREENLIST, map);
            super.finish();
        }

    }

    /**
     * Tab model: index 0 is the "all" tab and index k is group k; isSelected drives the
     * highlighted look in the tab view.
     */
    private class GroupTab{
        public int index;
        public boolean isSelected;
    }

    /**
     * Binds a tab: index 0 shows the "all" label, any other index n shows "第n组", and the text
     * view's selected state follows isSelected.
     */
    private class ViewHolder extends RecyclerAdapter.ViewHolder<GroupTab>{

        private TextView mTvName;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView)itemView.findViewById(R.id.tv_tab);
        }

        @Override
        protected void onBind(GroupTab groupTab) {
            if (groupTab.index == 0){
                mTvName.setText("全部");
            }else {
                mTvName.setText("第" + String.valueOf(groupTab.index) + "组");
            }
            mTvName.setSelected(groupTab.isSelected);
        }
    }

    /**
     * Tab adapter used by both strips; every tab returns the same layout id as its view type and
     * is built with the ViewHolder above.
     */
    private class GroupTabAdapter extends RecyclerAdapter<GroupTab>{

        @Override
        protected int getItemViewType(int position, GroupTab groupTab) {
            return R.layout.item_group_tab;
        }

        @Override
        protected RecyclerAdapter.ViewHolder<GroupTab> onCreateViewHolder(View root, int viewType) {
            return new StudentScreenDialogActivity.ViewHolder(root);
        }
    }

}
