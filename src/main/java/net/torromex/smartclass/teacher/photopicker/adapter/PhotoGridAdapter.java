/*
 * Binds cells from two lists: photos, shown in order after the camera tile, and selectedPhotos,
 * the checked paths, which may hold paths not in the grid when originalPhotos supplies them. Every
 * check goes through checkPhoto, which asks the listener first, then enforces maxCount, then
 * toggles and redraws one cell; the mark's state is read back from selectedPhotos on each bind.
 */
package net.torromex.smartclass.teacher.photopicker.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.common.PhotoViewActivity;
import net.torromex.smartclass.teacher.photopicker.entity.Photo;
import net.torromex.smartclass.teacher.photopicker.event.OnItemCheckListener;
import net.torromex.smartclass.teacher.photopicker.event.Selectable;
import net.torromex.smartclass.teacher.photopicker.utils.AndroidLifecycleUtils;

/**
 * The picker's grid: an optional camera tile first, then the photos. Tapping a photo checks or
 * unchecks it (its check mark, when preview is on, and the photo opens the viewer). The check
 * listener may refuse or prepare a check; at most maxCount photos are checked. The selection
 * is kept as paths.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> implements Selectable {

    private final Context context;
    private final boolean showCamera;
    private final boolean previewEnabled;
    private final int columnNumber;
    private final int maxCount;
    private final List<String> selectedPhotos = new ArrayList<>();
    private List<Photo> photos = new ArrayList<>();
    private OnItemCheckListener onItemCheckListener;
    private View.OnClickListener onCameraClickListener;

    public PhotoGridAdapter(Context context, boolean showCamera, boolean previewEnabled, int columnNumber,
                            int maxCount, List<String> originalPhotos) {
        this.context = context;
        this.showCamera = showCamera;
        this.previewEnabled = previewEnabled;
        this.columnNumber = columnNumber;
        this.maxCount = maxCount;
        if (originalPhotos != null) {
            selectedPhotos.addAll(originalPhotos);
        }
    }

    public void setPhotos(List<Photo> photos) {
        // The list is kept, not copied, and the whole grid is redrawn.
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    public void setOnCameraClickListener(View.OnClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }

    /** The live selection: changes made to it change the grid's (call notifyDataSetChanged). */
    public List<String> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * A copy, so later taps do not change a list already handed out.
     */
    public ArrayList<String> getSelectedPhotoPaths() {
        return new ArrayList<>(selectedPhotos);
    }

    @Override
    public boolean isSelected(Photo photo) {
        // Matching is by path, so two Photo objects with the same path count as one selection.
        return selectedPhotos.contains(photo.getPath());
    }

    @Override
    public void clearSelection() {
        selectedPhotos.clear();
    }

    @Override
    public void toggleSelection(Photo photo) {
        // remove reports whether the path was there, so one call both detects and undoes a check;
        // otherwise the path is appended.
        if (!selectedPhotos.remove(photo.getPath())) {
            selectedPhotos.add(photo.getPath());
        }
    }

    @Override
    public int getSelectedItemCount() {
        return selectedPhotos.size();
    }

    @Override
    public int getItemCount() {
        return photos.size() + (showCamera ? 1 : 0);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_item_photo, parent, false);
        // Square cells sized from the parent's measured width: for example, 1080 px over 3 columns
        // gives 360 px rows.
        view.getLayoutParams().height = parent.getMeasuredWidth() / columnNumber;
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        // The camera tile has no check mark and forwards taps to the camera listener; when that
        // listener is null, a tap does nothing.
        if (showCamera && position == 0) {
            holder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER);
            holder.ivPhoto.setImageResource(android.R.drawable.ic_menu_camera);
            holder.vSelected.setVisibility(View.GONE);
            holder.ivPhoto.setOnClickListener(onCameraClickListener);
            return;
        }
        // With the camera tile shown, every photo sits one slot later: position 3 binds photos[2].
        final Photo photo = photos.get(showCamera ? position - 1 : position);
        holder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (AndroidLifecycleUtils.canLoadImage(context)) {
            Glide.with(context).load(new File(photo.getPath())).centerCrop().into(holder.ivPhoto);
        }
        holder.vSelected.setVisibility(View.VISIBLE);
        // Read again on each bind because holders are recycled across photos.
        holder.vSelected.setSelected(isSelected(photo));
        View.OnClickListener check = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, since the cell may have
                // moved after it was bound.
                checkPhoto(holder.getAdapterPosition(), photo);
            }
        };
        holder.vSelected.setOnClickListener(check);
        // With preview on, the image opens the viewer and only the mark checks; with preview off,
        // tapping the image checks too.
        holder.ivPhoto.setOnClickListener(previewEnabled ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                for (Photo p : photos) {
                    paths.add(p.getPath());
                }
                Intent intent = new Intent(context, PhotoViewActivity.class);
                intent.putExtra("imageList", paths);
                // indexOf works on the photo list itself, so the camera tile's offset does not
                // enter the viewer's start index.
                intent.putExtra("currentPosition", photos.indexOf(photo));
                context.startActivity(intent);
            }
        } : check);
    }

    private void checkPhoto(int position, Photo photo) {
        boolean selected = isSelected(photo);
        // The listener gets the count as it would be after the tap: with 2 checked, it gets 3 for
        // an unchecked photo and 1 for a checked one, and a false answer stops here. selected was
        // read before the call, so a listener that edits the selection is judged against that
        // earlier state.
        if (onItemCheckListener != null
                && !onItemCheckListener.onItemCheck(position, photo, selectedPhotos.size() + (selected ? -1 : 1))) {
            return;
        }
        // Only adding is limited; unchecking always goes through, and the notice tells the user
        // the limit.
        if (!selected && selectedPhotos.size() >= maxCount) {
            Toast.makeText(context, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        toggleSelection(photo);
        // Only this cell is redrawn; a listener that changes other cells must notify them itself.
        notifyItemChanged(position);
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivPhoto;
        final View vSelected;

        PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            vSelected = itemView.findViewById(R.id.v_selected);
        }
    }
}
