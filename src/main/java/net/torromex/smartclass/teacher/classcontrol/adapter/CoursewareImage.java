/*
 * Shows one image courseware page: it inflates a layout holding an image and a loading indicator,
 * loads the image from ossPath through Glide, and hides the indicator when the load ends. A check
 * posted five seconds after each load starts another load if no image is shown yet. An
 * event_exit_synchro message on the inherited mRxManager calls releaseView, which drops the views
 * and then runs the parent's release.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.utils.ImageUtil;

import rx.functions.Action1;

/**
 * [展示图片课件]
 */
public class CoursewareImage extends CoursewareView {

    private ImageView image_view;
    private View loading_view;
    private Context mContext;
    private String mURL;
    private int mWidth;
    /**
     * Set only by a successful load while loading_view still exists; the delayed check reads it.
     */
    private boolean isShow = false;
    /**
     * True from the start of a Glide request until either listener callback runs.
     */
    private boolean isLoading = false;
    private long snapshotContentId;

    public CoursewareImage(Context context, JWTeacherCourseware.Coursewares coursewares) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_image_layout, this);
        snapshotContentId = coursewares.snapshotContentId;
        init(coursewares);
    }

    private void init(JWTeacherCourseware.Coursewares coursewares) {
        image_view = (ImageView) findViewById(R.id.image_view);
        loading_view = findViewById(R.id.loading_view);
        loading_view.setVisibility(VISIBLE);
        // Requests the image at the full ImageUtil.imageWidth; for example, 1200 appends @1200w to
        // ossPath.
        mURL = coursewares.ossPath + String.format("@%sw", ImageUtil.imageWidth);
        loadImage();

        // The listener is registered after the first load has started.
        mRxManager.on("event_exit_synchro", new Action1<Object>() {
            @Override
            public void call(Object o) {
               releaseView();
            }
        });
    }

    // 加载图片
    private void loadImage(){
        // releaseView sets loading_view to null, so after release neither a new load nor a new
        // delayed check starts.
        if(null != loading_view){
            isLoading = true;
            Glide.with(mContext)
                    .load(mURL)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL) // 修改硬盘缓存
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            isLoading = false;
                            if(null != loading_view) {
                                loading_view.setVisibility(GONE);
                            }
                            // Returning false lets Glide go on with its normal handling of the
                            // failure for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model,
                                                       Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            isLoading = false;
                            if(null != loading_view) {
                                loading_view.setVisibility(GONE);
                                // isShow is set only while loading_view exists, so a load that
                                // finishes after release does not count as shown.
                                isShow = true;
                            }
                            // Returning false lets Glide put the bitmap into image_view as usual.
                            return false;
                        }
                    })
                    .into(image_view);

            // 5 秒后仍未显示则重新加载
            loading_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A failed load leaves isShow false. Each attempt posts its own check, so
                    // retries repeat every 5 seconds until a load succeeds or the view is
                    // released. A load still in progress is checked again later, not restarted.
                    if(!isShow){
                        if(!isLoading){
                            loadImage();
                        } else if(null != loading_view){
                            loading_view.postDelayed(this, 5000);
                        }
                    }
                }
            },5000);
        }
    }

    @Override
    public void releaseView() {
        if(image_view != null){
            image_view.setImageDrawable(null);
            image_view = null;
            removeView(image_view);
        }
        if(null != loading_view){
            removeView(loading_view);
            loading_view = null;
        }
        removeAllViews();
        super.releaseView();
    }

}
