/*
 * Scans an activation QR code and, when it carries the activation marker, points the app's API at
 * the school server the code names. handleDecode rejects empty or unmarked results with a toast
 * and restarts the preview. Otherwise it derives the school address and an optional school name,
 * resets APIServiceManage, and stores the new hosts and school details in the caches. It then
 * posts activation_success through mRxManager and closes.
 */
package net.torromex.smartclass.teacher.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.quamenix.info.libraryapi.net.bean.CommonApiUrlBean;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.SPUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.zxing.decoding.InactivityTimer;

public class ActivationActivityCapture extends MipcaActivityCapture {

    protected InactivityTimer inactivityTimer;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle icicle) {
        // Set before super.onCreate, so it is already false while the base onCreate runs.
        isIntoClass = false;
        super.onCreate(icicle);
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    public void initTitleAndTips() {
        title = "扫码激活APP";
        tips = "请扫描下载页的激活二维码";
    }

    @Override
    public void handleDecode(String result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result;
        if (TextUtils.isEmpty(resultString)) {
            ToastUtil.showShort(this, "扫描内容有误，无法激活授课助手");
            try {
                if (null != handler) {
                    // Besides the immediate restartPreview below, a restart_preview message is
                    // queued on this activity's handler one second later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(R.id.restart_preview);
                        }
                    }, 1000);
                }
            }catch (Exception e){}
            restartPreview();
        } else if (resultString.indexOf("?sign=deta@info") == -1) {
            ToastUtil.showShort(this, "扫描内容有误，无法激活授课助手");
            try {
                if (null != handler) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(R.id.restart_preview);
                        }
                    }, 1000);
                }
            }catch (Exception e){}
            restartPreview();
        } else {
            // For a result S?sign=deta@info@schoolName=N, schoolAddress becomes S/ (a slash is
            // appended only if missing) and schoolName becomes N.
            int i_e = resultString.indexOf("?sign=deta@info");
            String schoolAddress = resultString.substring(0,i_e);
            if (!schoolAddress.endsWith("/")) {
                schoolAddress = schoolAddress + "/";
            }
            String schoolName = "";
            String checkStr = "@schoolName=";
            if (resultString.indexOf(checkStr) != -1) {
                int i_name = resultString.indexOf(checkStr);
                // The name is everything after the first @schoolName= up to the end of the text;
                // without that marker the name stays empty.
                schoolName = resultString.substring(i_name+checkStr.length(),resultString.length());
            }
            // schoolAddress always ends with a slash here, so this block always runs.
            if (!TextUtils.isEmpty(schoolAddress)){
                //当修改API地址后，应该刷新api管理类
                APIServiceManage.getInstance().cleanAPIServiceManage();

                CommonApiUrlBean mCommonApiUrlBean = new CommonApiUrlBean();
                // Both API hosts get the classpc/ path and the common API bean gets classpcapi/,
                // so S/ gives S/classpc/ and S/classpcapi/.
                APIServiceManage.API_HOST = schoolAddress + "classpc/";
                APIServiceManage.API_HOST_CLOUD = schoolAddress + "classpc/";
                // Saved after API_HOST is assigned, so it holds the new host.
                SPUtil.getInstance().put("versionUrl", APIServiceManage.API_HOST);
                mCommonApiUrlBean.serverUrl = schoolAddress + "classpcapi/";
                mCommonApiUrlBean.classPcServerUrl = schoolAddress + "classpcapi/";
                CacheUtils.getInstance().getACache().put("common_teacher_api_url",mCommonApiUrlBean);
                // Stores the value qrcode, encrypted, under the first-start key.
                CacheUtils.getInstance().putEncrypt("constant_teacher_first_start_fskjnf","qrcode");
            }
            CacheUtils.getInstance().getACache().put("teacher_school_address",schoolAddress);
            CacheUtils.getInstance().getACache().put("teacher_school_is_loading",schoolName);
            // Listeners on activation_success learn of the change before the scanner closes.
            mRxManager.post("activation_success","");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer created in onCreate before the base teardown.
        inactivityTimer.shutdown();
        super.onDestroy();
    }
}
