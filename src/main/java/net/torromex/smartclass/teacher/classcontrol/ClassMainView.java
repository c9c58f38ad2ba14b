/*
 * Callbacks a class-control screen implements so other code can toggle remote control, sync,
 * secondary screen and barrage, send coloured barrage text, show or hide dialogs, menus, QR view
 * and courseware pages, start or leave class, open an exam and refresh courseware.
 */
package net.torromex.smartclass.teacher.classcontrol;

import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;

/**
 * 作用: view层
 */
public interface ClassMainView {
    void hideMore();

    void setControlEntry(boolean remoteControlPermission);

    void setSynch(boolean permission);

    void setSecondaryScreen(boolean screenPermission);

    void setBarrage(boolean b);

    void sendBarrage(String barrage, int color);


    void showDialog(int type,int pageSum);

    void hideDialog();

    void exitClass();

    void beginClass();


    void hideMenu();

    void showMenu();

    void editMode(boolean b);

    void showWarePage(int key,boolean b);

    void gotoExamActivity(JWTeacherCoursewareInfo ware);

    void showQRView(boolean b);

    void upData(JWTeacherCourseware upData);
}
