// Stand-in for NineGridImageView (com.jaeger.ninegridimageview.ItemImageClickListener), written from
// this app's calls: told which image of the grid was tapped.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public interface ItemImageClickListener<T> {
    void onItemImageClick(Context context, ImageView imageView, int index, List<T> list);
}
