/*
 * Declares the view/presenter pair for a media picker: the presenter loads media folders and
 * handles folder selection, then pushes folders, media lists and a title back through the view,
 * which also exposes its context and two adapters.
 */
package net.torromex.smartclass.teacher.vicescreen.presenter;

import android.content.Context;

import java.util.ArrayList;

import net.torromex.smartclass.teacher.vicescreen.adapter.FolderAdapter;
import net.torromex.smartclass.teacher.vicescreen.adapter.MediaGridAdapter;
import net.torromex.smartclass.teacher.vicescreen.entity.Folder;
import net.torromex.smartclass.teacher.vicescreen.entity.Media;

public interface MutiMediaContract {
    interface View {

        Context getContext();

        FolderAdapter getFolderAdapter();

        MediaGridAdapter getGridAdapter();

        void updateFolder(ArrayList<Folder> folders);

        void updateMedia(ArrayList<Media> medias);

        void updateTitle(String title);
    }

    interface Presenter {

        void loadMedia();

        void filterMediaByFolderIndex(int index);

        ArrayList<Media> getSeletedMedias();
    }
}
