/*
 * Shows a full-width dialog with a QR code and, when one is set, a connection code. Both are read
 * once from LanServer's static fields at construction. The QR content is mQrcodeStr, or mQRresult
 * when mQrcodeStr is empty. Changes to those fields show only in a dialog built afterwards.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

public class QRcodeDialog extends Dialog implements View.OnClickListener {
    private ImageView qr_iv;
    private Context mContext;
    private View close_btn;
    private TextView tvCode;

    public QRcodeDialog(Context context) {
        super(context, R.style.style_dialog);
        getWindow().setWindowAnimations(R.style.dialog_animation_style);
        mContext = context;
        init();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getCurrentScreenWidth(context);
        dialogWindow.setAttributes(lp);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.qr_code_dialog_layout, null);
        qr_iv = (ImageView) view.findViewById(R.id.qr_iv);
        tvCode = (TextView) view.findViewById(R.id.tv_code);
        // A square size of 200 dp in pixels; at a density of 2.0 this gives a 400 × 400 bitmap.
        int w = ScreenUtil.dip2px(mContext, 200);
        Bitmap qrBitmap = ImageUtil.generateBitmap(TextUtils.isEmpty(LanServer.mQrcodeStr) ? LanServer.mQRresult : LanServer.mQrcodeStr, w, w);
        qr_iv.setImageBitmap(qrBitmap);
        close_btn = view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(this);
        // With an empty code, tvCode keeps the visibility set in its layout.
        if (!TextUtils.isEmpty(LanServer.mCode)) {
            tvCode.setVisibility(View.VISIBLE);
            tvCode.setText("连接码：" + LanServer.mCode);
        }
        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener.
        if (view == close_btn) {
            dismiss();
        }
    }
}
