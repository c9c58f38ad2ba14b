/*
 * Pages through a list of image URLs in a ViewPager, inflating one PhotoView page per position and
 * removing it when the pager destroys it. Each page picks a loading path from its URL: GIFs go to
 * ImageUtil unchanged, any URL containing ".png" is decoded to a Bitmap and passed through
 * ImageUtil.changeColor, and the rest load through Glide with a half-width suffix. Tapping a page
 * finishes the hosting activity.
 */
package net.torromex.smartclass.teacher.utils.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.common.photoview.PhotoView;
import net.torromex.smartclass.teacher.utils.ImageUtil;

/**
 * 细节, 我们还是使用Adapter作为PagerView的适配器, 显然, 我们的Adapter需要继承PagerAdapter
 */
public class MyImageAdapter extends PagerAdapter {

    public static final String TAG = MyImageAdapter.class.getSimpleName();

    private Context mContext;

    private List<String> imageUrls;


    public MyImageAdapter(Context context, List<String> imageUrls) {
        mContext = context;
        this.imageUrls = imageUrls;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String imageUrl = imageUrls.get(position);
        // attachToRoot is false because the page is added explicitly by the addView call further
        // down.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ppt_item_layout, container, false);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.image_view);
        photoView.enable();
        // The GIF test runs first and is case-sensitive, while the PNG test lowercases the URL and
        // matches anywhere in it, so "a.png.gif" is handled as a GIF.
        if (imageUrl.endsWith(".gif")) {
            ImageUtil.loadImgNoholder(photoView, imageUrl);
        } else if (imageUrl.toLowerCase().indexOf(".png") != -1) { //png图片需要换底色
            // Integer.MIN_VALUE is Glide's original-size marker, so the bitmap is not resized to
            // the view before changeColor runs; the suffix asks for ImageUtil.imageWidth / 2, e.g.
            // 540 when imageWidth is 1080.
            Glide.with(mContext).load(imageUrl + String.format("@%sw", ImageUtil.imageWidth / 2)).asBitmap().dontAnimate().skipMemoryCache(true)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    //这里替换了背景颜色
                    Bitmap s = ImageUtil.changeColor(resource);
                    photoView.setImageBitmap(s);
                }
            });
        } else {
            loadImgNoholder(mContext, photoView, imageUrl + String.format("@%sw", ImageUtil.imageWidth / 2), true);
        }
        container.addView(view);
        // The cast requires mContext to be an Activity; any other Context throws
        // ClassCastException on tap.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mContext).finish();
            }
        });
        // The page view itself is the key object, which isViewFromObject and destroyItem rely on.
        return view;
    }

    public void loadImgNoholder(Context mContext, PhotoView imageView, String url, boolean skip) {
        // SOURCE keeps the downloaded original on disk, and no override is set, so PhotoView
        // receives the full decoded image.
        Glide.with(mContext)
                .load(url)
                .skipMemoryCache(skip)//设置是否缓存
                .placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image)
                .crossFade(350)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }



    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so changed URLs appear at the same positions.
        return PagerAdapter.POSITION_NONE;
    }

}
