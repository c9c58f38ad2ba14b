/*
 * Shows a swipeable gallery of images whose URL list and starting index come from the launching
 * intent. initViewData fills the pager through MyImageAdapter and keeps tvNum showing
 * "current/total", updating it on every page change. Pages next to the centre one shrink while
 * swiping. Closing plays a zoom transition, and onDestroy clears Glide's memory cache and loads
 * for the pager before unbinding the views.
 */
package net.torromex.smartclass.teacher.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.previewlibrary.wight.PhotoViewPager;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.utils.adapter.MyImageAdapter;

public class PhotoViewActivity extends BaseJWActivity {
    public static final String TAG = PhotoViewActivity.class.getSimpleName();
    //ViewPager控件
    @InjectView(R.id.view_pager)
    PhotoViewPager mViewPager;
    @InjectView(R.id.tv_num)
    TextView tvNum;
    private MyImageAdapter adapter;
    private int mCurrentPosition;               //默认当前item位置为0
    private Context mContext;

    public List<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photo_view);
        this.mContext = this;

        // The layout is set and the views are bound before super.onCreate, so the bound fields
        // exist before the base class's onCreate runs; initViewData dereferences both.
        ButterKnife.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {

    }

    @Override
    public void registerEvents() {

    }

    @Override
    public void initViewData() {
        Intent intent = getIntent();
        // "imageList" must be present in the intent, because its size is read right away; the
        // position defaults to 0.
        mCurrentPosition = intent.getIntExtra("currentPosition", 0);
        imageList = intent.getStringArrayListExtra("imageList");
        // The position is zero-based, so index 2 of 5 images shows "3/5"; the + 1 is added before
        // the string concatenation begins.
        tvNum.setText(mCurrentPosition + 1 + "/" + imageList.size());

        adapter = new MyImageAdapter(mContext, imageList);
        mViewPager.setAdapter(adapter);
        // Passing false opens directly on the requested image instead of scrolling there from the
        // first one.
        mViewPager.setCurrentItem(mCurrentPosition, false);
        /*
        * 切换图片时记录当前position并更新页码显示
        * */
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                tvNum.setText(mCurrentPosition + 1 + "/" + imageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //viewpager缩放
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // A centred page (position 0) gets scale 1 and a page one step away (±1) gets 0.5;
                // at position -0.5 the value is 0.5, so the scale is 0.75.
                float normalizedposition = Math.abs(Math.abs(position) - 1);
                page.setScaleX(normalizedposition / 2 + 0.5f);
                page.setScaleY(normalizedposition / 2 + 0.5f);
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    //finish时调用渐变+缩小动画
    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the zoom animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContext != null) {
            Glide.get(mContext).clearMemory();
        }
        if (mViewPager != null) {
            Glide.clear(mViewPager);
        }
        ButterKnife.reset(this);
    }

}
