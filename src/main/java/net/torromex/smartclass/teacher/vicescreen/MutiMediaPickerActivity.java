/*
 * Lets the user pick up to five media files from device folders in a four-column grid and send
 * them to another screen. A presenter loads the media, and the activity supplies it with a context
 * and both adapters through the contract's View interface; the update methods refill the grid,
 * folder list and title. A popup anchored under the action bar lists folders, and choosing one
 * asks the presenter to filter by that index. Selection changes update the send button's label and
 * style. Send posts the selected list over Rx, and end-of-class, drawing-board and upload events
 * close the screen.
 */
package net.torromex.smartclass.teacher.vicescreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welsania.libraryutils.ScreenUtil;

import java.util.ArrayList;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.vicescreen.adapter.FolderAdapter;
import net.torromex.smartclass.teacher.vicescreen.adapter.MediaGridAdapter;
import net.torromex.smartclass.teacher.vicescreen.entity.Folder;
import net.torromex.smartclass.teacher.vicescreen.entity.Media;
import net.torromex.smartclass.teacher.vicescreen.presenter.MutiMediaContract;
import net.torromex.smartclass.teacher.vicescreen.presenter.MutiMediaPresenter;

import rx.functions.Action1;

public class MutiMediaPickerActivity extends BaseJWActivity implements MutiMediaContract.View {

    @InjectView(R.id.recycler_view) RecyclerView mRecyclerView;
    @InjectView(R.id.btn_send) TextView mTvSend;         // 发送按钮
    @InjectView(R.id.tv_title) TextView mTvTitle;              // 文件夹标题
    @InjectView(R.id.iv_arrow) ImageView mIvArrow;

    /**
     * Limits given to the grid adapter: MAX_SIZE is 50 * 1024 * 1024 = 52,428,800.
     */
    public static final int MAX_SELECT = 5;
    public static final int MAX_SIZE = 50 * 1024 * 1024;
    public static final int MEDIA_RESULT_CODE = 19901026;
    public static final String MEDIA_RESULT = "select_result";

    private FolderAdapter mFolderAdapter;
    private MediaGridAdapter mGridAdapter;
    private ListPopupWindow mFolderPopupWindow;

    private MutiMediaPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation, content view and injection are all set before super.onCreate, so the
        // injected views exist before the base class's onCreate runs.
        changeScreenOrientation();
        setContentView(R.layout.activity_muti_media_picker);
        ButterKnife.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {
    }

    @Override
    public void initView() {
        initRecyclerView();
        initFolderPopupWindow();
    }

    @Override
    public void registerEvents() {
        //结束课程监听
        mRxManager.on("lannet_event_endclass", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Only closes when a group is set up and the vice screen is enabled; otherwise the
                // picker stays open after class ends.
                if (GroupHelper.getGroupInfo() != null && GroupHelper.isViceEnable) {
                    finish();
                }
            }
        });
        mRxManager.on("control_drawing_board", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
        // This is the event onClickSend posts, so this screen also listens for its own send.
        mRxManager.on("event_upload_file_sub_screen", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
    }

    @Override
    public void initViewData() {
        // The presenter is built here, not in a field initializer, because it takes this View;
        // results return through updateMedia, updateFolder and updateTitle.
        mPresenter = new MutiMediaPresenter(this);
        mPresenter.loadMedia();
    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initRecyclerView() {
        ArrayList<Media> medias = new ArrayList<Media>();
        // Four columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // Starts with an empty list, which updateMedia later fills.
        mGridAdapter = new MediaGridAdapter(medias, this, null, MAX_SELECT, MAX_SIZE);
        mGridAdapter.setOnItemClickListener(new MediaGridAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Media data, ArrayList<Media> selectMedias) {
                // Selection indexes are renumbered before the button shows the new count, e.g.
                // three selected items give the label with 3.
                mGridAdapter.updateSelectIndex();
                updateBtnSend(selectMedias.size());
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mGridAdapter);
    }

    private void initFolderPopupWindow(){
        ArrayList<Folder> folders = new ArrayList<Folder>();
        mFolderAdapter = new FolderAdapter(folders, this);
        mFolderPopupWindow = new ListPopupWindow(this);
        mFolderPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mFolderPopupWindow.setAdapter(mFolderAdapter);
        // 60 percent of the screen height, e.g. 1280 px gives 768 px.
        mFolderPopupWindow.setHeight((int) (ScreenUtil.getScreenHeight(this)*0.6));
        mFolderPopupWindow.setAnchorView(findViewById(R.id.actionbar));
        mFolderPopupWindow.setModal(true);

        // Every way of closing the popup restores the down arrow and full window opacity here, so
        // hideFolderPopupWindow only needs to dismiss.
        mFolderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvArrow.setBackgroundResource(R.mipmap.ic_arrow_down_white);
                backgroundAlpha(1.0f);
            }
        });

        mFolderPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position in the popup is passed as the folder index the presenter filters
                // by.
                mPresenter.filterMediaByFolderIndex(position);
                hideFolderPopupWindow();
            }
        });

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public MediaGridAdapter getGridAdapter() {
        return mGridAdapter;
    }

    @Override
    public FolderAdapter getFolderAdapter() {
        return mFolderAdapter;
    }

    @OnClick(R.id.view_head2_ll_return)
    void onClickBack(){
        onBackPressed();
    }

    @OnClick(R.id.btn_send)
    void onClickSend() {
        ArrayList<Media> medias = mPresenter.getSeletedMedias();
        // Null or empty selections do nothing, so the button stays clickable.
        if (medias != null && medias.size() > 0) {
            //回传给其他界面
            mTvSend.setClickable(false);
            mRxManager.post("event_upload_file_sub_screen", medias);
        }
    }

    @OnClick(R.id.layout_title)
    void onClickTitle(){
        if (mFolderPopupWindow.isShowing()) {
            hideFolderPopupWindow();
        } else {
            showFolderPopupWindow();
        }
    }

    @Override
    public void updateMedia(ArrayList<Media> data) {
        // placeholder entry at the head of the grid
        data.add(0, new Media("", "", 0L, 0, 0L, "", 0, ""));
        mGridAdapter.updateAdapter(data);
    }

    @Override
    public void updateFolder(ArrayList<Folder> data) {
        mFolderAdapter.updateAdapter(data);
    }

    @Override
    public void updateTitle(String name) {
        mTvTitle.setText(name);
    }

    public void updateBtnSend(int selectCount){
        // A positive count enables the selected style and puts the count in the label; zero shows
        // the disabled text at 60% white.
        if (selectCount > 0) {
            mTvSend.setBackgroundResource(R.drawable.btn_send_sel);
            mTvSend.setText(getResources().getString(R.string.__picker_send, selectCount));
            mTvSend.setTextColor(getResources().getColor(R.color.white));
        } else {
            mTvSend.setBackgroundResource(R.drawable.btn_send_nor);
            mTvSend.setText(R.string.__picker_send_disable);
            mTvSend.setTextColor(getResources().getColor(R.color.white_alpha60));
        }
    }

    private void showFolderPopupWindow() {
        mFolderPopupWindow.show();
        mIvArrow.setBackgroundResource(R.mipmap.ic_arrow_up_white);
        // Dims the window to 0.7 while the popup is open; the dismiss listener restores 1.0.
        backgroundAlpha(0.7f);
    }

    private void hideFolderPopupWindow() {
        mFolderPopupWindow.dismiss();
    }

    /**
     * 设置添加屏幕的背景透明度
     * 0.0f~1.0f
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The alpha applies to this activity's whole window, not only the content behind the
        // popup.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
