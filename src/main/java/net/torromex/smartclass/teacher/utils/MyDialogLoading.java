package net.torromex.smartclass.teacher.utils;

import android.content.Context;

import net.torromex.smartclass.teacher.common.dialog.WaittingDialog;

/**
 * The second loading dialog of the layout screens: the app's WaittingDialog.
 */
public class MyDialogLoading extends WaittingDialog {

    public MyDialogLoading(Context context) {
        super(context);
    }
}
