/*
 * Shows a grid of image URLs, one ImageView per cell, each loaded by Glide into a square of
 * imgWidth pixels with a default image while loading or on error. getView reuses recycled cells
 * through the ImageView kept in the view tag. URLs that do not end in ".gif" get a width suffix
 * appended before loading.
 */
package net.torromex.smartclass.teacher.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welsania.libraryutils.ScreenUtil;

import java.util.List;

import net.torromex.smartclass.teacher.R;

public class DynamicExamOrVoteImgaeAdapter extends BaseAdapter {
    private List<String> list = null;
    private Context mContext;

    /**
     * Pixel width written into the URL suffix; the 200 default is replaced in the constructor by
     * 120dp converted through ScreenUtil.
     */
    private int preImageSize = 200;
    /**
     * Side of the square that Glide resizes every image to, via override.
     */
    private  int imgWidth;

    public DynamicExamOrVoteImgaeAdapter(Context context, List<String> lists) {
        mContext=context;
        list=lists;
        preImageSize= ScreenUtil.dip2px(context,120.0F);
        imgWidth=ScreenUtil.dip2px(context,100.0F);
    }

    /**
     * Empties the list this adapter holds, which is the caller's constructor list and not a copy.
     * Passing that same list here keeps its contents.
     */
    public void updataList(List<String> lis){
        if (lis != list) {
            list.clear();
            list.addAll(lis);
        }
        // Runs in both branches, so the grid redraws even when the caller changed the held list
        // itself and passed it back.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String imageUrl  = list.get(position);
        ImageView imageView = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_exam_or_vote_image_griditem, null);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            // The ImageView is kept as the tag so a recycled cell skips findViewById; the else
            // branch depends on it.
            view.setTag(imageView);
        } else {
            imageView = (ImageView) view.getTag();
        }
        //判断是不是GIF
        if(imageUrl.endsWith(".gif")){
            loadImgNoholder(mContext,imageView, imageUrl, true);
        }else {
            // Appends "@<size>w"; with preImageSize 240, "a.jpg" becomes "a.jpg@240w". The GIF
            // test is case-sensitive, so a ".GIF" URL also takes this branch.
            loadImgNoholder(mContext,imageView, imageUrl+ String.format("@%sw",preImageSize), true);
        }
        return view;
    }

    public void loadImgNoholder(Context mContext, ImageView imageView, String url, boolean skip) {
        // RESULT keeps the resized output on disk and override fixes both sides at imgWidth, so
        // each cell gets the same square; skip affects only the memory cache.
        Glide.with(mContext)
                .load(url)
                .skipMemoryCache(skip)//设置是否缓存
                .placeholder(net.torromex.smartclass.teacher.R.mipmap.default_image)
                .error(net.torromex.smartclass.teacher.R.mipmap.default_image)
                .crossFade(350)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .override(imgWidth,imgWidth)
                .into(imageView);
    }

}
