/*
 * Presenter that starts a media loader on the view's activity, receives loaded folders through
 * onData, and keeps the view's grid, folder list and title matching the selected folder. It holds
 * only the view; selection state lives in the folder adapter, and picked media come from the grid
 * adapter.
 */
package net.torromex.smartclass.teacher.vicescreen.presenter;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import net.torromex.smartclass.teacher.vicescreen.adapter.FolderAdapter;
import net.torromex.smartclass.teacher.vicescreen.adapter.MediaGridAdapter;
import net.torromex.smartclass.teacher.vicescreen.datahelper.DataCallback;
import net.torromex.smartclass.teacher.vicescreen.datahelper.MediaLoader;
import net.torromex.smartclass.teacher.vicescreen.entity.Folder;
import net.torromex.smartclass.teacher.vicescreen.entity.Media;

public class MutiMediaPresenter implements MutiMediaContract.Presenter, DataCallback {
    private MutiMediaContract.View mView;

    public MutiMediaPresenter(MutiMediaContract.View view) {
        mView = view;
    }

    @Override
    public void loadMedia() {
        Context context = mView.getContext();
        // Only an Activity context can start the loader; any other context leaves the view with no
        // data.
        if (context instanceof Activity)
            ((Activity) context).getLoaderManager().initLoader(0, null, new MediaLoader(context, this));
    }

    @Override
    public void filterMediaByFolderIndex(int index) {
        MediaGridAdapter gridAdapter = mView.getGridAdapter();
        FolderAdapter folderAdapter = mView.getFolderAdapter();

        if (gridAdapter == null || folderAdapter == null)
            return;
        // Selection is set on the folder adapter first, so the media and name read back next
        // reflect the new index.
        folderAdapter.setSelectIndex(index);
        mView.updateMedia(folderAdapter.getSelectMedias());
        mView.updateTitle(folderAdapter.getSelectFolderName());
    }

    @Override
    public ArrayList<Media> getSeletedMedias() {
        MediaGridAdapter gridAdapter = mView.getGridAdapter();
        if (gridAdapter != null)
            return gridAdapter.getSelectMedias();
        // Returns null, not an empty list, when the grid adapter is absent.
        return null;
    }

    @Override
    public void onData(ArrayList<Folder> folders) {
        // The list must hold at least one folder, since the first folder's media and name are
        // shown initially.
        mView.updateMedia(folders.get(0).getMedias());
        mView.updateFolder(folders);
        mView.updateTitle(folders.get(0).name);
    }
}
