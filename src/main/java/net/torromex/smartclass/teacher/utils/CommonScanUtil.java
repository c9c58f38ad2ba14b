/*
 * Gates and starts QR-code scanning. hasScanPermission decides from the user's type and authority
 * list whether scanning is offered. startCamera asks for the camera permission through Acp, then
 * on grant probes the camera by opening it. It then either shows an error dialog or launches the
 * capture screen.
 */
package net.torromex.smartclass.teacher.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quamenix.info.libraryapi.net.bean.UserInfoBean;

import java.util.List;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.acp.Acp;
import net.torromex.smartclass.teacher.acp.AcpListener;
import net.torromex.smartclass.teacher.acp.AcpOptions;
import net.torromex.smartclass.teacher.login.MipcaActivityCapture;
import net.torromex.smartclass.teacher.login.MipcaCaptureLandscapeActivity;

public class CommonScanUtil {
    /**
     * 判断当前用户是否有扫描权限
     */
    public static boolean hasScanPermission(UserInfoBean userInfo) {
        // A null user or a user whose type is 1 never gets scan permission; any other type also
        // needs the course review authority.
        if (userInfo != null && userInfo.getUserType() != 1) {
            return CommonStudyUtil.isAuthorityByCourseReview(userInfo.getAuthorityList());
        }
        return false;
    }

    /**
     * 通过二维码开启摄像头
     */
    public static void startCamera(final Context context) {
        Acp.getInstance(context).request(new AcpOptions.Builder()
                       .setPermissions(Manifest.permission.CAMERA)
                       .build(),
               new AcpListener() {
                   @Override
                   public void onGranted() {
                       // The runtime permission can be granted while the camera still cannot be
                       // opened, so this probe runs before the scanner is launched.
                       boolean checkCamera = CommonStudyUtil.isCameraUseable();
                       if (checkCamera == false) {
                           final DialogUtil cameraDialog = new DialogUtil(context);
                           cameraDialog.setTitleEnable(true);
                           cameraDialog.setTitle("提示");
                           cameraDialog.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。", true);
                           cameraDialog.setSureText("确定");
                           // Only the sure button is shown, and its listener dismisses the dialog.
                           cameraDialog.setCancelButtonEnable(false);
                           cameraDialog.setSureButtonListner(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   cameraDialog.dismiss();
                               }
                           });
                           cameraDialog.show();
                       } else {
                           Intent intent = new Intent(context, MipcaActivityCapture.class);
                           // Tablets get the landscape capture activity instead of the default
                           // one.
                           if (TeacherApplication.isTablet()) {
                               intent = new Intent(context, MipcaCaptureLandscapeActivity.class);//扫码页横屏显示
                           }
                           context.startActivity(intent);
                       }
                   }

                   @Override
                   public void onDenied(List<String> permissions) {
                      // The toast lists the denied permissions through List.toString, e.g.
                      // [android.permission.CAMERA].
                      ToastUtil.showLong(context,permissions.toString() + "权限拒绝，无法使用其功能");
                   }
               });
    }
}
