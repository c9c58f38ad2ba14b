/*
 * Sets up a MyGridView that shows exam or vote images and opens PhotoViewActivity at the tapped
 * image. Each method picks a column count and total grid width from the number of images, collects
 * the image URLs for a DynamicExamOrVoteImgaeAdapter, and installs a click listener that builds
 * the viewer Intent. The two methods differ only in the bean type they read imageUrl from, and in
 * the width cap that initInfoImages applies.
 */
package net.torromex.smartclass.teacher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.quamenix.info.libraryapi.net.bean.ExamImage;
import com.quamenix.info.libraryapi.net.bean.ExamOrVoteImageBean;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.common.PhotoViewActivity;
import net.torromex.smartclass.teacher.common.view.MyGridView;
import net.torromex.smartclass.teacher.utils.adapter.DynamicExamOrVoteImgaeAdapter;

public class DynamicCourseUtil {

    /**
     * Overwritten on every call to either method with the caller's application context.
     */
    public static Context mContext;

    public static void initInfoImages(final Context context, MyGridView infoImages, final List<ExamOrVoteImageBean> imagesList, int width) {
        mContext = context.getApplicationContext();
        // Caps each cell at dip2px(110). A larger width is replaced by that value, and a smaller
        // one is kept.
        width = width > com.welsania.libraryutils.ScreenUtil.dip2px(mContext, 110) ? com.welsania.libraryutils.ScreenUtil.dip2px(mContext, 110) : width;
        int w = 0;
        // Two and four images use two columns, and three, five and six use three. Any other count,
        // including zero or more than six, leaves w at 0 and the column count unchanged.
        switch (imagesList.size()) {
            case 1:
                w = width;
                infoImages.setNumColumns(1);
                break;
            case 2:
            case 4:
                // The extra dip2px(2) covers the one gap between two columns. For example, if
                // width is 150 and dip2px(context, 2) returns 4, w is 304.
                w = 2 * width + com.welsania.libraryutils.ScreenUtil.dip2px(context, 2);
                infoImages.setNumColumns(2);
                break;
            case 3:
            case 5:
            case 6:
                // Two gaps for three columns. With width 150 and a gap of 4, w is 458.
                w = 3 * width + com.welsania.libraryutils.ScreenUtil.dip2px(context, 2) * 2;
                infoImages.setNumColumns(3);
                break;
            default:
                break;
        }
        // The adapter receives the URLs in the same order as imagesList, so a grid position
        // matches an index in the viewer's list.
        final List<String> imageList = new ArrayList<String>();
        for (int j = 0; j < imagesList.size(); j++) {
            imageList.add(imagesList.get(j).imageUrl);
        }
        // The params are built for a RelativeLayout, so the grid is expected to sit in one. Height
        // wraps the rows.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoImages.setLayoutParams(lp);
        infoImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The URLs are read again from imagesList at click time, so the viewer sees the
                // list's contents at the moment of the tap.
                List<String> mImageList = new ArrayList<String>();
                for (int j = 0; j < imagesList.size(); j++) {
                    mImageList.add(imagesList.get(j).imageUrl);
                }
                Intent intent = new Intent(context, PhotoViewActivity.class);
                // The cast holds because mImageList was created as an ArrayList.
                intent.putStringArrayListExtra("imageList", (ArrayList<String>) mImageList);
                // The viewer reads the URLs from "imageList" and the start index from
                // "currentPosition".
                intent.putExtra("currentPosition", position);
                // context must be an Activity, because the next statement casts it to apply the
                // fade transition.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        DynamicExamOrVoteImgaeAdapter mAdapter = new DynamicExamOrVoteImgaeAdapter(context, imageList);
        infoImages.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    public static void initInfoImages2(final Context context, MyGridView infoImages, final List<ExamImage> imagesList, int width) {
        mContext = context.getApplicationContext();
        // Unlike initInfoImages, the caller's width is used uncapped, so w scales directly with
        // it.
        int w = 0;
        // Same count-to-columns rules and gap arithmetic as initInfoImages.
        switch (imagesList.size()) {
            case 1:
                w = width;
                infoImages.setNumColumns(1);
                break;
            case 2:
            case 4:
                w = 2 * width + com.welsania.libraryutils.ScreenUtil.dip2px(context, 2);
                infoImages.setNumColumns(2);
                break;
            case 3:
            case 5:
            case 6:
                w = 3 * width + com.welsania.libraryutils.ScreenUtil.dip2px(context, 2) * 2;
                infoImages.setNumColumns(3);
                break;
            default:
                break;
        }
        final List<String> imageList = new ArrayList<String>();
        for (int j = 0; j < imagesList.size(); j++) {
            imageList.add(imagesList.get(j).imageUrl);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoImages.setLayoutParams(lp);
        // Same behaviour as the initInfoImages listener, reading imageUrl from ExamImage.
        infoImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> mImageList = new ArrayList<String>();
                for (int j = 0; j < imagesList.size(); j++) {
                    mImageList.add(imagesList.get(j).imageUrl);
                }
                Intent intent = new Intent(context, PhotoViewActivity.class);
                intent.putStringArrayListExtra("imageList", (ArrayList<String>) mImageList);
                intent.putExtra("currentPosition", position);
                // As above, context must be an Activity for the cast that follows.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        DynamicExamOrVoteImgaeAdapter mAdapter = new DynamicExamOrVoteImgaeAdapter(context, imageList);
        infoImages.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

}
