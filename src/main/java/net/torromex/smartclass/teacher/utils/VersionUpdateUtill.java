/*
 * Turns a VersionBean into an update prompt and, if the user accepts, downloads the APK and opens
 * the system installer. updateApp builds a non-cancelable DialogUtil whose buttons first call the
 * optional SureClick or CancelClick callback, so set those before the user presses a button.
 * Accepting calls downAPP, which shows a progress dialog and feeds DownloadUtil's progress into
 * it. On success or error it closes that dialog, then launches the install or shows the error.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.net.bean.VersionBean;
import net.torromex.smartclass.teacher.utils.updown.IDownListened;

/**
 * 版本更新提示Utill
 */

public class VersionUpdateUtill {
    private DialogUtil dialog;
    private DialogUtil mUpdataDialog;
    private TextView tvProgress;
    private ProgressBar progressBar;
    private Context mContext;
    private Handler myHandler = new Handler();
    /**
     * True until the first progress report sets the bar's maximum; it is not reset anywhere, so
     * only one download per instance sets the maximum.
     */
    private boolean falge = true;
    private SureClick sureClick;
    private CancelClick cancelClick;

    public VersionUpdateUtill(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * 软件更新提示
     *
     * @param versionBean
     */
    public void updateApp(final VersionBean versionBean) {
        // A missing note or the literal text "null" becomes an empty message.
        String version = versionBean.note;
        if (StringUtil.isEmpty(version) || "null".equals(version)) {
            version = "";
        }
        // Forced and optional updates build the same dialog, both with cancel disabled, and differ
        // only in the cancel label. Closing a forced update only runs cancelClick and dismisses,
        // so any exit has to happen in that callback.
        if (versionBean.forceUpdate) {
            dialog = new DialogUtil(mContext);
            dialog.setTitleEnable(true);
            dialog.setTitle(String.format("版本更新: V%s", versionBean.versionName));
            dialog.setCancelable(false);
            dialog.setCancelButtonListner(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelClick != null) {
                        cancelClick.clickBack();
                    }
                    dialog.dismiss();
                }
            });
            dialog.setMessage(version);
            dialog.setSureTextTextColor(ContextCompat.getColor(mContext, R.color.common_button_default));
            dialog.setSureText("立即下载");
            dialog.setCancelText("关闭退出");
            dialog.setSureButtonListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sureClick runs first; the download then starts with the prompt already
                    // dismissed.
                    if (sureClick != null) {
                        sureClick.clickBack();
                    }
                    dialog.dismiss();
                    downAPP(versionBean.apkUrl);
                }
            });
            dialog.show();
        } else {
            dialog = new DialogUtil(mContext);
            dialog.setTitleEnable(true);
            dialog.setTitle(String.format("版本更新: V%s", versionBean.versionName));
            dialog.setCancelable(false);
            dialog.setCancelButtonListner(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelClick != null) {
                        cancelClick.clickBack();
                    }
                    dialog.dismiss();
                }
            });

            dialog.setMessage(version);
            dialog.setSureTextTextColor(ContextCompat.getColor(mContext, R.color.common_button_default));
            dialog.setSureText("立即下载");
            dialog.setCancelText("稍后再说");
            dialog.setSureButtonListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sureClick != null) {
                        sureClick.clickBack();
                    }
                    dialog.dismiss();
                    downAPP(versionBean.apkUrl);
                }
            });
            dialog.show();
        }

    }

    /**
     * 显示下载对话框
     */
    private void showUpgradingDialog() {
        mUpdataDialog = new DialogUtil(mContext);
        View downloadView = LayoutInflater.from(mContext).inflate(R.layout.layout_downloadprogress, null);
        tvProgress = (TextView) downloadView.findViewById(R.id.download_tv);
        // Scrolling movement lets the progress text scroll when it is longer than its view.
        tvProgress.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressBar = (ProgressBar) downloadView.findViewById(R.id.download_proBar);
        progressBar.setProgress(0);
        mUpdataDialog.setMessageView(downloadView);
        mUpdataDialog.setCancelable(false);
        mUpdataDialog.show();
    }

    /**
     * 下载APP
     *
     * @param url
     */
    private void downAPP(String url) {
        // Every download is saved under this fixed name; the progress dialog is shown before the
        // request starts so it can receive the first progress callback.
        String appName = "smartclassTeacher.apk";
        showUpgradingDialog();
        DownloadUtil.downloadFile(url, mContext, appName, new IDownListened() {
            @Override
            public void success(String filepath, boolean showDialog) {
                closeDownDialog();
                Intent intent = new Intent();
                // NEW_TASK is required when starting an activity from a Context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                Uri uri;
                File file = new File(filepath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(mContext, "net.torromex.smartclass.teacher.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            }

            @Override
            public void error(final String msg) {
                closeDownDialog();
                // The toast is posted to myHandler, created with this object, so it runs on the
                // constructing thread's looper.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(mContext, msg);
                    }
                });
            }

            @Override
            public void process(long progress, long filesize) {
                if (falge) {
                    // Sizes are cast to int and the bar counts bytes directly: filesize 5,000,000
                    // sets max 5000000, and progress 2,500,000 shows half. Values beyond int range
                    // would wrap.
                    progressBar.setMax((int) filesize);
                    falge = false;
                }
                progressBar.setProgress((int) progress);
            }
        });

    }

    /**
     * 关闭下载对话款
     */
    private void closeDownDialog() {
        // The dismissal is posted to myHandler and happens only if the dialog exists and is still
        // showing.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUpdataDialog != null && mUpdataDialog.isShowing())
                    mUpdataDialog.dismiss();
            }
        });
    }

    public interface CancelClick {
        void clickBack();
    }

    public void setCancelClick(CancelClick cancelClick) {
        this.cancelClick = cancelClick;
    }

    public interface SureClick {
        void clickBack();
    }

    public void setSureClick(SureClick sureClick) {
        this.sureClick = sureClick;
    }
}
