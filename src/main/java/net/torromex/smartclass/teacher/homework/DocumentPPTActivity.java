/*
 * Shows the image pages of an attachment in a full-screen swipeable ViewPager, with a horizontal
 * RecyclerView strip of numbered thumbnails below it. The current page index, selectNum, is shared
 * by the pager listener, the thumbnail adapter, the strip scrolling and the image preloader.
 * Swiping a page updates selectNum, scrolls and rebinds the strip, and preloads nearby pages.
 * Tapping a thumbnail moves the pager. Tapping a page toggles between showing the header and strip
 * and sliding them off screen.
 */
package net.torromex.smartclass.teacher.homework;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.quamenix.info.libraryapi.net.bean.AttachmentInfo;
import com.welsania.libraryutils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.common.photoview.PhotoView;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

public class DocumentPPTActivity extends BaseJWActivity implements View.OnClickListener {

    private ViewPager mPager;
    private View head_layout;
    private PPTAdapter pptAdapter;
    private RecyclerView preview_view;
    private List<String> mList = new ArrayList<>();
    private TextView tv_title;

    private Context mContext;
    private AttachmentInfo attachmentInfo;
    /**
     * True while the header and thumbnail strip are on screen. Page taps flip it through
     * outEditState and inEditState.
     */
    private boolean isEdit = true;
    private GalleryAdapter preAdapter;
    /**
     * Distance in pixels that the header and strip slide when hidden. findView replaces this
     * default.
     */
    private int previewsize = 100;
    /**
     * Width appended to thumbnail URLs in the form "@<n>w". findView replaces this default.
     */
    private int preImageSize = 100;
    /**
     * Index of the page being shown. The pager listener writes it, and thumbnail binding and
     * preloading read it.
     */
    private int selectNum = 0;
    /**
     * When positive, the viewer opens at page studyTime - 1, so a value of 3 opens index 2.
     */
    public long studyTime;//打开时间点

    /**
     * Time of the last page selection. Preloading is skipped when a new page arrives within
     * pauseTime milliseconds of the previous one.
     */
    private long mVPSelectTime = 0;//时间控制
    private long pauseTime = 1000;//时间控制

    private Handler tm_handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_document_ppt);
        // Starts in full screen. inEditState clears this flag again while the header is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // The status-bar spacer view is only shown on API levels above 18.
        if (Build.VERSION.SDK_INT > 18)
            findViewById(R.id.notification_bar_layout).setVisibility(View.VISIBLE);
        mContext = this;
        mList = new ArrayList<>();
        super.onCreate(savedInstanceState);
        inEditState();
    }

    @Override
    public void findView() {
        mPager = (ViewPager) findViewById(R.id.pager);
        head_layout = findViewById(R.id.head_layout);
        preview_view = (RecyclerView) findViewById(R.id.preview_view);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // On tablets currMultiple becomes 2, so the sizes use integer division. previewsize is
        // 225/2 = 112 dp on tablets against 75 dp on phones, and preImageSize is 75 dp against 50
        // dp.
        if (isTablet) {
            currMultiple = 2;
        }
        previewsize = ScreenUtil.dip2px(this, isTablet ? 225 / currMultiple : 75);
        preImageSize = ScreenUtil.dip2px(this, isTablet ? 150 / currMultiple : 50);

        if (TeacherApplication.isTablet()) {
            ViewGroup.LayoutParams tabViewParams = preview_view.getLayoutParams();
            // Scales the strip height by 3/currMultiple, which is 1.5x on tablets. For example,
            // 100 px becomes 150 px.
            tabViewParams.height = tabViewParams.height * 3 / currMultiple;

            preview_view.setLayoutParams(tabViewParams);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void registerEvents() {
        findViewById(R.id.back).setOnClickListener(this);
        // Any post of this RxManager event closes the viewer.
        mRxManager.on("event_colse_resource_view", new Action1<Object>() {

            @Override
            public void call(Object o) {
                finish();
            }
        });
    }

    @Override
    public void initViewData() {

        attachmentInfo = (AttachmentInfo) getIntent().getSerializableExtra("attachmentInfo");
        // Without an attachment the rest of the setup is skipped and the activity finishes after
        // the toast.
        if (attachmentInfo == null) {
            ToastUtil.showShort(mContext, "暂无附件资源");
            finish();
        } else {
            if (studyTime > 0)
                selectNum = (int) studyTime - 1;
            tv_title.setText(attachmentInfo.name);
            // Page URLs come from encodePathList when present. Otherwise a type 4 attachment
            // becomes a single page with the strip hidden. Any other case leaves mList empty, so
            // the pager shows no pages.
            if (attachmentInfo.encodePathList != null) {
                mList.addAll(attachmentInfo.encodePathList);
            } else if (attachmentInfo.type == 4) {
                mList.add(attachmentInfo.path);
                preview_view.setVisibility(View.INVISIBLE);
            }
            // Must be created after mList is filled, because PPTAdapter sizes its view array from
            // mList.size() at construction.
            pptAdapter = new PPTAdapter();
            mPager.setAdapter(pptAdapter);
            // The jump to the starting page happens before the listener is added, so it does not
            // run onPageSelected.
            mPager.setCurrentItem(selectNum, false);
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Runs before selectNum is updated, so previewScrollto can compare the old
                    // index with the new one to tell the swipe direction.
                    previewScrollto(position);
                    selectNum = position;
                    preAdapter.notifyDataSetChanged();
                    // The timestamp is refreshed on every selection. For example, swipes 400 ms
                    // apart keep skipping the preload until there is a gap longer than one second.
                    if (System.currentTimeMillis() - mVPSelectTime > pauseTime)
                        preLoadingImg();
                    mVPSelectTime = System.currentTimeMillis();

                    // Marks the result as OK as soon as the user changes page.
                    setResult(RESULT_OK);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            preview_view.setLayoutManager(linearLayoutManager);

            // preAdapter must exist before any page change, because onPageSelected calls
            // notifyDataSetChanged on it.
            preLoadingImg();
            preAdapter = new GalleryAdapter();
            preview_view.setAdapter(preAdapter);
            previewScrollto(selectNum);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Keeps a neighbouring thumbnail in view in the direction of travel. Moving from 3 to 4
     * scrolls the strip to 5, and moving from 4 to 3 scrolls it to 2. At either end of the list
     * the strip scrolls to the position itself.
     */
    private void previewScrollto(int position) {
        if (selectNum >= position) {
            if (position > 0)
                preview_view.scrollToPosition(position - 1);
            else
                preview_view.scrollToPosition(position);
        } else {
            if (position < mList.size() - 1)
                preview_view.scrollToPosition(position + 1);
            else
                preview_view.scrollToPosition(position);
        }
    }

    /**
     * Asks Glide to fetch the current page and up to two pages on each side into its disk cache,
     * without displaying them. Indexes outside the bounds check are skipped. With 10 pages and
     * selectNum 5, it loads 5, then 7, 6, 4 and 3.
     */
    private void preLoadingImg() {
        if (mList.size() > 0) {
            Glide.with(mContext)
                    .load(mList.get(selectNum) + String.format("@%sw", ImageUtil.imageWidth))//网络url地址
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .preload();

            for (int i = 2; i >= -2; i--) {
                if (i != 0) {
                    if (selectNum + i > 0 && selectNum + i < mList.size()) {
                        Glide.with(mContext)
                                .load(mList.get(selectNum + i) + String.format("@%sw", ImageUtil.imageWidth))//网络url地址
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .preload();
                    }
                }
            }
        }

    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system navigation again each time the activity returns to the foreground.
        hideBottomUIMenu();
    }

    /**
     * Clears the full-screen flag and animates the header back to translation 0 over 300 ms. The
     * strip is only animated when there is more than one page, matching outEditState.
     */
    private void inEditState() {
        isEdit = true;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);

        AnimatorSet headOutSet = new AnimatorSet();
        headOutSet.playTogether(
                ObjectAnimator.ofFloat(head_layout, "translationY", 0));
        headOutSet.setInterpolator(new DecelerateInterpolator());
        headOutSet.setDuration(300);
        headOutSet.start();
        if (mList.size() > 1) {
            AnimatorSet preOutSet = new AnimatorSet();
            preOutSet.playTogether(
                    ObjectAnimator.ofFloat(preview_view, "translationY", 0));
            preOutSet.setInterpolator(new DecelerateInterpolator());
            preOutSet.setDuration(300);
            preOutSet.start();
        }

    }

    /**
     * Re-enters full screen and slides the header up and the strip down by previewsize pixels
     * each. Both use the same 300 ms decelerating animation as inEditState.
     */
    private void outEditState() {
        isEdit = false;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);

        AnimatorSet inSet = new AnimatorSet();
        inSet.playTogether(
                ObjectAnimator.ofFloat(head_layout, "translationY", -previewsize));
        inSet.setInterpolator(new DecelerateInterpolator());
        inSet.setDuration(300);
        inSet.start();
        if (mList.size() > 1) {
            AnimatorSet preInSet = new AnimatorSet();
            preInSet.playTogether(
                    ObjectAnimator.ofFloat(preview_view, "translationY", previewsize));
            preInSet.setInterpolator(new DecelerateInterpolator());
            preInSet.setDuration(300);
            preInSet.start();
        }

    }

    /**
     * Divisor for tablet scaling. It stays 1 on phones and becomes 2 in findView on tablets.
     */
    private int currMultiple = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells listeners to refresh the catalog's study state once this viewer closes.
        mRxManager.post("event_coursestudy_refresh_catalog", "");//通知目录刷新学习状态
    }

    /**
     * Builds one zoomable page per mList entry. pList holds each page's PhotoView by position so
     * destroyItem can clear its image. The array length is fixed at construction, so mList must
     * not grow afterwards.
     */
    class PPTAdapter extends PagerAdapter {
        PhotoView[] pList = new PhotoView[mList.size()];

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.ppt_item_layout, container, false);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.image_view);
            pList[position] = imageView;
            imageView.setOnClickListener(listener);
            View loading_view = view.findViewById(R.id.loading_view);
            // The spinner stays visible until onResourceReady hides it, so it also remains shown
            // if the load fails.
            loading_view.setVisibility(View.VISIBLE);
            imageView.enable();
            Glide.with(mContext)
                    .load(mList.get(position) + String.format("@%sw", ImageUtil.imageWidth))//网络url地址
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis() / 10000 * 10000)))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                            // Returning false leaves failure handling to Glide's default
                            // behaviour.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            loading_view.setVisibility(View.GONE);
                            // Returning false lets Glide still place the image into imageView.
                            return false;
                        }
                    })
                    .into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the image of a page that leaves the pager's retained range, freeing its
            // bitmap.
            if (pList[position] != null) {
                pList[position].setImageDrawable(null);
                pList[position] = null;
            }
            container.removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

    }

    /**
     * Shared by every page image, so any tap on a page toggles the header and strip.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isEdit)
                outEditState();
            else
                inEditState();
        }
    };

    /**
     * Binds one numbered thumbnail per page and highlights the one at selectNum. A tap moves the
     * pager to that page.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.PreItem> {

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public PreItem onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.ppt_preview_item, viewGroup, false);
            PreItem holder = new PreItem(view);
            holder.mImg = (ImageView) view.findViewById(R.id.image_view);
            holder.num_tv = (TextView) view.findViewById(R.id.num_tv);
            holder.select_view = view.findViewById(R.id.select_view);
            holder.item = (RelativeLayout) view.findViewById(R.id.item_view);
            // On tablets each thumbnail and its number label grow by 3/currMultiple, the same 1.5x
            // factor as the strip height.
            if (isTablet) {
                ViewGroup.LayoutParams itemViewParams = holder.item.getLayoutParams();
                itemViewParams.height = itemViewParams.height * 3 / currMultiple;
                itemViewParams.width = itemViewParams.width * 3 / currMultiple;
                holder.item.setLayoutParams(itemViewParams);

                ViewGroup.LayoutParams tvNumParams = holder.num_tv.getLayoutParams();
                tvNumParams.height = tvNumParams.height * 3 / currMultiple;
                tvNumParams.width = tvNumParams.width * 3 / currMultiple;
                holder.num_tv.setLayoutParams(tvNumParams);
            }
            holder.item.setOnClickListener(mClickListener);
            return holder;
        }

        public class PreItem extends RecyclerView.ViewHolder {

            ImageView mImg;
            TextView num_tv;
            RelativeLayout item;
            View select_view;

            public PreItem(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(PreItem viewHolder, int i) {
            // Thumbnails request the smaller preImageSize width instead of the full
            // ImageUtil.imageWidth.
            String thumbnailUrl = mList.get(i) + String.format("@%sw", preImageSize);
            ImageUtil.loadImg(viewHolder.mImg, thumbnailUrl, R.mipmap.default_image, R.mipmap.default_image);

            // The position is stored in the tag so mClickListener can read which page was tapped.
            viewHolder.item.setTag(i);
            // Labels are 1-based, so index 0 shows "1".
            viewHolder.num_tv.setText(i + 1 + "");

            // The selected thumbnail gets the marker view and an opaque button-coloured label.
            // Others get a text-coloured label at alpha 100.
            if (selectNum == i) {
                viewHolder.select_view.setVisibility(View.VISIBLE);
                viewHolder.num_tv.setBackgroundColor(ContextCompat.
                        getColor(mContext, R.color.common_button_default));
                viewHolder.num_tv.getBackground().setAlpha(255);
            } else {
                viewHolder.select_view.setVisibility(View.GONE);
                viewHolder.num_tv.setBackgroundColor(ContextCompat.
                        getColor(mContext, R.color.text_default));
                viewHolder.num_tv.getBackground().setAlpha(100);
            }
        }

        private View.OnClickListener mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int sNum = (Integer) v.getTag();
                // A page change here reaches onPageSelected, which updates selectNum and the strip
                // as it does for swipes.
                mPager.setCurrentItem(sNum);
                notifyDataSetChanged();
            }
        };
    }
}
