/*
 * Feeds a grid of exam images. Each cell is an inflated layout whose ImageView is loaded from the
 * item's URL through ImageUtil. The backing list is shared with the caller and refilled in place
 * by updataList, which then redraws the grid. Non-GIF URLs get a width suffix sized to 120dp,
 * while GIF URLs load as given.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quamenix.info.libraryapi.net.bean.ExamImage;
import com.welsania.libraryutils.ScreenUtil;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.ImageUtil;

public class ExamGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<ExamImage> list = null;

    /**
     * Only an initial value; the constructor always replaces it with 120dp converted to pixels.
     */
    private int preImageSize = 200;

    public ExamGridViewAdapter(Context context, List<ExamImage> list) {
        mContext = context;
        this.list = list;

        preImageSize = ScreenUtil.dip2px(context, 120.0F);
    }


    /**
     * Empties the held list and copies the new items into it, so the list object given to the
     * constructor changes too.
     */
    public void updataList(List<ExamImage> lis) {
        list.clear();
        list.addAll(lis);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ExamImage itemInfo = list.get(position);

        ImageView imageView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.exam_image_gridview_item, null);

            imageView = (ImageView) convertView.findViewById(R.id.image_view);
            // The ImageView is kept as the tag so recycled cells skip findViewById.
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        if (itemInfo.imageUrl.endsWith(".gif")) {
            ImageUtil.loadImgNoholder(imageView, itemInfo.imageUrl);
        } else {
            // Example: where 120dp is 240px, "a.png" is requested as "a.png@240w".
            ImageUtil.loadImgNoholder(imageView, itemInfo.imageUrl + String.format("@%sw", preImageSize));
        }
        return convertView;
    }
}
