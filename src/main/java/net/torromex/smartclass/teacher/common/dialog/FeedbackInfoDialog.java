/*
 * A full-width dialog that shows one feedback entry. The constructor inflates the layout and sets
 * the window width to the current screen width. show(name, content, url) fills in the avatar, name
 * and text before showing the dialog, and the close button dismisses it.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

/**
 * feedback信息Dialog
 */

public class FeedbackInfoDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView content_tv;
    private ImageView head_iv;
    private TextView name_tv;
    private View close_btn;

    public FeedbackInfoDialog(Context context) {
        super(context, R.style.style_dialog);
        getWindow().setWindowAnimations(R.style.dialog_animation_style);
        this.mContext = context;
        init();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Only the width is changed; the height keeps what the style and layout give.
        lp.width = ScreenUtil.getCurrentScreenWidth(context);
        dialogWindow.setAttributes(lp);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.feedback_info_dialog_layout, null);
        content_tv = (TextView) view.findViewById(R.id.feedback_content);
        head_iv = (ImageView) view.findViewById(R.id.head_iv);
        name_tv = (TextView) view.findViewById(R.id.name_tv);
        close_btn = view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(this);
        setContentView(view);
    }

    public void show(String name,String content,String url){
        // The views are filled before super.show(), so each call displays its own values rather
        // than those of an earlier call.
        ImageUtil.loadHeadImg(head_iv,url);
        name_tv.setText(name);
        content_tv.setText(content);
        super.show();
    }

    @Override
    public void onClick(View view) {
        if (view==close_btn){
            dismiss();
        }
    }
}
