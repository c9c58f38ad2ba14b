/*
 * Reference-counted waiting dialog: each show adds one and each hide removes one. The dialog is
 * dismissed only when the count returns to zero, so overlapping loads share one dialog.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;

import net.torromex.smartclass.teacher.common.dialog.WaittingDialog;

public class WaitingDialogUtil {
    private WaittingDialog waitingDialog;
    private int times=0;
    public void show(Context context) {
        if (waitingDialog == null) {
            waitingDialog = new WaittingDialog(context);
        }
        times++;
        waitingDialog.show();
    }

    public void hide() {
        times--;
        if(times==0&&waitingDialog != null){
            waitingDialog.dismiss();
        }
    }
}
