/*
 * Lists the picker's media folders and keeps selectIndex as the chosen row. selectIndex starts at
 * 0, so the first folder counts as chosen before any choice. updateAdapter does not reset it, so a
 * shorter new list needs setSelectIndex before getSelectMedias or getSelectFolderName. Those two
 * index straight into folders and fail on an empty list or an out-of-range index.
 */
package net.torromex.smartclass.teacher.vicescreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.vicescreen.entity.Folder;
import net.torromex.smartclass.teacher.vicescreen.entity.Media;

/**
 * The folder list of the media picker: cover, name and count of each folder, the chosen one
 * marked.
 */
public class FolderAdapter extends BaseAdapter {

    private ArrayList<Folder> folders;
    private final Context context;
    private int selectIndex;

    public FolderAdapter(ArrayList<Folder> folders, Context context) {
        this.folders = folders;
        this.context = context;
    }

    public void updateAdapter(ArrayList<Folder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    public ArrayList<Media> getSelectMedias() {
        // Folder.getMedias returns a copy, so the caller may add to or reorder the list without
        // touching the folder.
        return folders.get(selectIndex).getMedias();
    }

    public String getSelectFolderName() {
        return folders.get(selectIndex).name;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Folder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and every child view below is set on each call, so nothing from a
        // previous folder lingers.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.vicescreen_item_folder, parent, false);
        }
        Folder folder = folders.get(position);
        ArrayList<Media> medias = folder.getMedias();
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_folder_cover);
        // An empty folder clears the cover; otherwise a recycled row would keep another folder's
        // image.
        if (medias.isEmpty()) {
            cover.setImageDrawable(null);
        } else {
            Glide.with(context).load(new File(medias.get(0).path)).centerCrop().into(cover);
        }
        ((TextView) convertView.findViewById(R.id.tv_folder_name)).setText(folder.name);
        ((TextView) convertView.findViewById(R.id.tv_folder_count)).setText(medias.size() + "项");
        // INVISIBLE, not GONE, keeps the marker's space in the row layout whether or not the row
        // is chosen.
        convertView.findViewById(R.id.v_folder_selected).setVisibility(position == selectIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
