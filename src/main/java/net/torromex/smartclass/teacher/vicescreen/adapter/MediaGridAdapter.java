/*
 * Backs a grid picker of images and videos. Position 0 is a camera tile that opens
 * CameraPickerActivity, and every other position binds the Media at that index of medias.
 * Selection state lives in selectMedias, matched by path, and each selected cell shows its 1-based
 * order in that list. A tap toggles selection within the count and size limits, then hands the
 * media and the whole selection to the registered listener. Callers can replace the media list or
 * the selection list, and updateSelectIndex re-binds selected rows so their order numbers stay
 * current.
 */
package net.torromex.smartclass.teacher.vicescreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.mycamera.CameraPickerActivity;
import net.torromex.smartclass.teacher.vicescreen.entity.Media;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Media> medias;
    /**
     * Starts as an empty list; the constructor and updateSelectAdapter can swap in a caller's list
     * object, which is then shared rather than copied.
     */
    ArrayList<Media> selectMedias = new ArrayList<>();
    Context context;
    /**
     * Stored as long but set from an int; each tap compares it against selectMedias.size().
     */
    long maxSelect;
    /**
     * Upper bound on Media.size; a larger item is refused on tap with a toast.
     */
    long maxSize;
    /**
     * Must be set through setOnItemClickListener before a media cell is tapped, because the tap
     * handler calls it directly.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public MediaGridAdapter(ArrayList<Media> mMedias, Context mContext, ArrayList<Media> mSelectImage,
                            int maxSelect, long maxSize) {
        super();
        // A null selection keeps the fresh empty list from the field initializer.
        if (mSelectImage != null)
            this.selectMedias = mSelectImage;
        this.maxSelect = maxSelect;
        this.maxSize = maxSize;
        medias = mMedias;
        context = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // The view type is the enum ordinal chosen in getItemViewType, so CAMERA (0) gets the
        // camera layout and every other type gets the media layout.
        if (i == ITEM_TYPE.CAMERA.ordinal()) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                    .item_camera_mutimediapicker, viewGroup, false);
            viewHolder = new CameraHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_media_mutimediapicker, viewGroup, false);
            viewHolder = new MyViewHolder(view);
        }
        return viewHolder;
    }
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the camera tile; getItemCount still returns medias.size(), so the
        // Media at index 0 is never bound as a media cell.
        return position == 0 ? ITEM_TYPE.CAMERA.ordinal() : ITEM_TYPE.MEDIA.ordinal();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The camera tile binds no data; it only opens the camera screen from the item view's
        // context.
        if (position == 0) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(viewHolder.itemView.getContext(), CameraPickerActivity.class);
                    viewHolder.itemView.getContext().startActivity(intent);
                }
            });
            return;
        }

        MyViewHolder holder = (MyViewHolder) viewHolder;
        final Media media = medias.get(position);
        // media.path is treated as a local filesystem path and turned into a file URI for Glide.
        Uri uri = Uri.parse("file://" + media.path);
        //  Glide 显示图片
        Glide.with(context)
                .load(uri)
                .into(holder.media_image);

        // Only media with mediaType 3 show the overlay holding the duration text; INVISIBLE keeps
        // the overlay's layout space for the other items.
        if (media.mediaType == 3) {
            holder.video_info.setVisibility(View.VISIBLE);
            holder.textView_size.setText(media.duration);
        } else {
            holder.video_info.setVisibility(View.INVISIBLE);
        }

        //  选择布局
        int mSelectIndex = isSelect(media);
        if (mSelectIndex < 0) {
            holder.check_image.setSelected(false);
            holder.textView_index.setText("");
        } else {
            holder.check_image.setSelected(true);
            holder.textView_index.setText(String.valueOf(mSelectIndex + 1));
        }


        final int pos = position;

        holder.media_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed at tap time because the selection may have changed since this row was
                // bound.
                int mSelectIndex = isSelect(media);

                // The count limit applies only to adding: with maxSelect 9 and 9 selected, tapping
                // an unselected item shows a toast, while tapping a selected one falls through and
                // deselects it. The size check runs second and applies to adds and removals alike.
                if (selectMedias.size() >= maxSelect && mSelectIndex < 0) {
                    Toast.makeText(context, context.getString(R.string.__picker_more_num), Toast.LENGTH_SHORT).show();

                } else if (media.size > maxSize) {
                    Toast.makeText(context, context.getString(R.string.__picker_more_size), Toast.LENGTH_LONG).show();
                } else {
                    // The toggle runs before the listener call, so the listener receives the
                    // already updated list.
                    setSelectMedias(media, pos);
                    //  更新选择列表
                    mOnItemClickListener.onItemClick(v, media, selectMedias);
                }
            }
        });
    }

    /**
     * Toggles membership by path: absent media is appended to the end of selectMedias, and present
     * media is removed by its index. Only a removal notifies the row at pos; a removal also shifts
     * the order numbers of later selections, which updateSelectIndex can refresh.
     */
    public void setSelectMedias(Media media, int pos) {
        int isSelectIndex = isSelect(media);
        if (isSelectIndex == -1) {
            selectMedias.add(media);
        } else {
            selectMedias.remove(isSelectIndex);
            notifyItemChanged(pos);
        }
    }

    /**
     * Linear search comparing path strings; returns the first matching index, or -1 when the list
     * is empty or nothing matches. Selected entries need a non-null path because equals is called
     * on them.
     */
    public int isSelect(Media media) {
        int isSelectIndex = -1;
        if (selectMedias.size() > 0) {
            for (int j = 0; j < selectMedias.size(); j++) {
                Media selectMedia = selectMedias.get(j);
                if (selectMedia.path.equals(media.path)){
                    isSelectIndex = j;
                    break;
                }
            }
            return isSelectIndex;
        }
        return isSelectIndex;
    }

    private enum ITEM_TYPE {
        CAMERA,
        MEDIA
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    /**
     * Notifies each row whose path matches any selected media, so their badges are re-bound with
     * current order numbers; the work is the selection count times the media count, and duplicate
     * paths in medias are each notified.
     */
    public void updateSelectIndex() {
        for (Media media : selectMedias) {
            for (int i = 0; i < medias.size(); i++) {
                Media media1 = medias.get(i);
                if (media.path.equals(media1.path)) {
                    notifyItemChanged(i);
                }
            }
        }

    }

    /**
     * A null argument keeps the current selection but still redraws every row.
     */
    public void updateSelectAdapter(ArrayList<Media> mSelectMedias) {
        if (mSelectMedias != null)
            selectMedias = mSelectMedias;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference, and the adapter keeps using position 0 as the camera tile.
     */
    public void updateAdapter(ArrayList<Media> folderMedias) {
        this.medias = folderMedias;
        notifyDataSetChanged();
    }

    /**
     * Views of one media cell: the thumbnail, the selection marker with its order text, and the
     * video overlay with its duration text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView media_image;
        public ImageView check_image;
        public TextView textView_index;

        public RelativeLayout video_info;
        public TextView textView_size;

        public MyViewHolder(View view) {
            super(view);
            media_image = (ImageView) view.findViewById(R.id.iv_media);
            check_image = (ImageView) view.findViewById(R.id.iv_select);
            textView_index = (TextView) view.findViewById(R.id.tv_index);

            video_info = (RelativeLayout) view.findViewById(R.id.video_info);
            textView_size = (TextView) view.findViewById(R.id.textView_size);

        }
    }

    /**
     * Holds the camera tile; its click listener is attached in onBindViewHolder.
     */
    public class CameraHolder extends RecyclerView.ViewHolder {
        public CameraHolder(View itemView) {
            super(itemView);
        }
    }

    /**ViewHolder 点击事件*/
    public interface OnRecyclerViewItemClickListener {
        /**
         * selectMedias is the adapter's own list object, passed after the toggle has been applied.
         */
        public abstract void onItemClick(View view, Media media, ArrayList<Media> selectMedias);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show in the badges on the
     * next bind.
     */
    public ArrayList<Media> getSelectMedias(){
        return selectMedias;
    }
}
