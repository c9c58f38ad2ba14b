package net.torromex.smartclass.teacher.utils;

import android.content.Context;

import net.torromex.smartclass.teacher.common.dialog.WaittingDialog;

/**
 * The loading dialog of the layout screens and fragments: the app's WaittingDialog.
 */
public class DialogLoading extends WaittingDialog {

    public DialogLoading(Context context) {
        super(context);
    }
}
