/*
 * Callback that receives a list of Folder objects in one onData call.
 */
package net.torromex.smartclass.teacher.vicescreen.datahelper;

import java.util.ArrayList;

import net.torromex.smartclass.teacher.vicescreen.entity.Folder;

public interface DataCallback {

    /**回调返回的Folders.*/
    void onData(ArrayList<Folder> folders);
}
