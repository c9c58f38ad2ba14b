package net.torromex.smartclass.teacher.vicescreen.datahelper;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import java.util.ArrayList;

import net.torromex.smartclass.teacher.vicescreen.entity.Folder;
import net.torromex.smartclass.teacher.vicescreen.entity.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sub-screen media picker shows folder 0 first: everything, newest first, then one folder per
 * directory; videos carry their length as "mm:ss". The screen puts its camera tile at the head of
 * the list it is given, which must not pile up in a folder chosen again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaLoaderTest {

    @Test
    public void mediaAreGroupedIntoAllThenOneFolderPerDirectory() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name", "date_added", "media_type", "_size", "duration", "_id"});
        cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/b.jpg", "b.jpg", 30L, 1, 1000L, 0L, 3});
        cursor.addRow(new Object[]{"/sdcard/Movies/lesson.mp4", "lesson.mp4", 20L, 3, 5000L, 83000L, 2});
        cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/a.jpg", "a.jpg", 10L, 1, 900L, 0L, 1});

        ArrayList<Folder> folders = MediaLoader.toFolders(cursor);
        cursor.close();

        assertEquals(3, folders.size());
        assertEquals(3, folders.get(0).getMedias().size());
        assertEquals("Camera", folders.get(1).name);
        assertEquals("/sdcard/DCIM/Camera/a.jpg", folders.get(1).getMedias().get(1).path);
        Media video = folders.get(2).getMedias().get(0);
        assertEquals("Movies", folders.get(2).name);
        assertEquals(3, video.mediaType);
        assertEquals("01:23", video.duration);

        folders.get(1).getMedias().add(0, new Media("", "", 0L, 0, 0L, "", 0, ""));
        assertEquals(2, folders.get(1).getMedias().size());

        ArrayList<Folder> none = MediaLoader.toFolders(null);
        assertEquals(1, none.size());
        assertEquals(0, none.get(0).getMedias().size());
    }
}
