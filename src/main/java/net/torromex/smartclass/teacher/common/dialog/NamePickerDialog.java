/*
 * Shows the outcome of a name draw in a dialog: it inflates a tablet or phone layout, sets its
 * window to 60% of the screen width, and passes close and again taps to a BtnListener. While a
 * draw runs, callers call setAgainBtnShow(false), which greys the again button, puts in-progress
 * text in the name view and stops the rotating light. They then call showName to show the picked
 * name with a spinning light behind it and the head image. setAgainBtnShow(true) or
 * setAgain_btnText turns the again button back on. The againCanClick flag is shared by these
 * methods and decides whether a tap on again reaches the listener.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;

public class NamePickerDialog extends Dialog {
    private TextView wv_name;
    private TextView again_btn;
    private View view;
    private Context mContext;
    private View bg_light;
    private ImageView head_img;
    /**
     * Starts true, so the again button works before any draw state has been set.
     */
    private boolean againCanClick = true;
    private BtnListener mBtnListener;

    public NamePickerDialog(Context context, BtnListener lis) {
        super(context, R.style.style_dialog);
        getWindow().setWindowAnimations(R.style.dialog_animation_style);
        mContext = context;
        mBtnListener = lis;
        init();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // For a screen 1280 px wide this gives 0.6 × 1280 = 768 px; the cast drops any fraction.
        // The height is left as the dialog style sets it.
        lp.width = (int) (0.6f * ScreenUtil.getCurrentScreenWidth(context));
        dialogWindow.setAttributes(lp);
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is chosen only once, at construction. Both layouts must contain every id
        // looked up below, or findViewById returns null and the calls that follow throw.
        if (TeacherApplication.isTablet()) {
            view = inflater.inflate(R.layout.name_extract_layout, null);
        } else{
            view = inflater.inflate(R.layout.name_extract_layout_phone, null);
        }

        wv_name = (TextView) view.findViewById(R.id.name_tv);
        again_btn = (TextView) view.findViewById(R.id.again_btn);
        head_img = (ImageView) view.findViewById(R.id.head_img);
        bg_light = view.findViewById(R.id.bg_light);
        // The light stays hidden until showName gets a non-empty name.
        bg_light.setVisibility(View.INVISIBLE);
        View close_btn = view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the dialog closes; the dialog closes even when no
                // listener was given.
                if (mBtnListener != null) {
                    mBtnListener.close();
                }
                dismiss();
            }
        });

        again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored between setAgainBtnShow(false) and the next
                // setAgainBtnShow(true) or setAgain_btnText call.
                if (againCanClick && mBtnListener != null) {
                    mBtnListener.again();
                }
            }
        });

        setContentView(view);
    }

    /**
     * Passing false also stops and hides the spinning light, so a finished result never stays on
     * screen during a new draw.
     */
    public void setAgainBtnShow(boolean show) {
        if (show == true) {
            againCanClick = true;
            again_btn.setTextColor(0xffffb406);
            wv_name.setTextColor(0xfff44336);
        } else {
            againCanClick = false;
            again_btn.setTextColor(0xffcccccc);
            wv_name.setText("抽取中...");
            wv_name.setTextColor(0xffcdcdcd);
            bg_light.clearAnimation();
            bg_light.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-enables tapping without restoring the enabled colours that setAgainBtnShow(true) applies.
     */
    public void setAgain_btnText(String text) {
        againCanClick = true;
        again_btn.setText(text);
    }

    /**
     * With an empty name the head image is hidden and the light keeps whatever state it had.
     * Otherwise the light turns from 0 to 359 degrees around its centre, one turn per 10 s at
     * constant speed, repeating until setAgainBtnShow(false) clears it. A second call replaces the
     * running animation.
     */
    public void showName(String name, String url) {
        wv_name.setText(name);
        if (!StringUtil.isEmpty(name)) {
            bg_light.setVisibility(View.VISIBLE);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setDuration(10000);// 设置动画持续时间
            rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
            rotateAnimation.setRepeatMode(Animation.RESTART);
            LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
            rotateAnimation.setInterpolator(lin);
            bg_light.startAnimation(rotateAnimation);
            head_img.setVisibility(View.VISIBLE);
            ImageUtil.loadHeadImg(head_img,url);
        } else {
            head_img.setVisibility(View.GONE);
        }
    }

    /**
     * close runs when the close button is tapped; again runs only while againCanClick is true.
     */
    public interface BtnListener {
        void close();

        void again();
    }

}
