/*
 * Shows one image in a full-screen zoomable viewer; the image's address comes in the intent extra
 * "imgUrl". onCreate binds the views and then runs findView, initView, registerEvents and
 * initViewData in that order. The close icon finishes the activity. The image is decoded at screen
 * width and height into the PhotoView.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.common.photoview.PhotoView;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.img.AsyncImageLoader;

public class FeedbackPhotoActivity extends BaseActivity {

    @InjectView(R.id.ic_close)
    ImageView closeIv;
    @InjectView(R.id.photo_drawee_view)
    PhotoView mPhotoDraweeView;

    private String imgUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback_photo);
        // Binding must come before registerEvents and initViewData, because both use closeIv and
        // mPhotoDraweeView.
        ButterKnife.inject(this);
        super.onCreate(savedInstanceState);
        findView();
        initView();
        registerEvents();
        initViewData();
    }

    public void findView() {

    }

    public void initView() {

    }

    public void registerEvents() {
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initViewData() {
        imgUrl = getIntent().getStringExtra("imgUrl");
        // A missing or empty extra leaves the viewer blank. A decoding failure is only printed, so
        // the activity still opens.
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                Bitmap mBitmap = AsyncImageLoader.getImageFile(Uri.parse(imgUrl), this, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
                mPhotoDraweeView.setImageBitmap(mBitmap);
                mPhotoDraweeView.enable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound view fields so the destroyed activity stops referencing its views.
        ButterKnife.reset(this);
    }
}
