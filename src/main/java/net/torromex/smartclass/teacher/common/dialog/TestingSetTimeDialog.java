/*
 * Lets the user pick an answer time limit, either one of four preset views or a number typed into
 * an edit box, and passes it to ChoseClick.result on confirm. selectType links the two inputs:
 * tapping a preset clears the text, and typing clears the preset selection. sureClick reads
 * selectType to decide which value to pass on or which toast to show.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

public class TestingSetTimeDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View cancel_btn, sure_btn;
    private List<View> timeViewList;
    /**
     * 0 means nothing is chosen, 1 means a preset view is selected, and 2 means the edit box has
     * text.
     */
    private int selectType = 0;
    private EditText settime_et;
    private ChoseClick choseClick;

    public TestingSetTimeDialog(Context context, ChoseClick c) {
        super(context, R.style.style_dialog);
        choseClick = c;
        getWindow().setWindowAnimations(R.style.dialog_animation_style);
        mContext = context;
        init();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 80% of the screen width, for example 864 px on a 1080 px screen.
        lp.width = (int) (0.8f * ScreenUtil.getCurrentScreenWidth(context));
        dialogWindow.setAttributes(lp);
    }


    private void init() {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (TeacherApplication.isTablet()) {
            view = inflater.inflate(R.layout.set_testing_time_dialog, null);
        } else {
            view = inflater.inflate(R.layout.set_testing_time_dialog_phone, null);
        }
        setContentView(view);
        timeViewList = new ArrayList<>();

        // The position of each id must match the value at the same position in sureClick's
        // timelist, because index i there is paired with view i here.
        int[] vlist = {R.id.no_limit, R.id.one_minutes, R.id.three_minutes, R.id.five_minutes};
        for (int id : vlist) {
            View tView = view.findViewById(id);
            tView.setOnClickListener(this);
            timeViewList.add(tView);
        }

        cancel_btn = view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        sure_btn = view.findViewById(R.id.sure_btn);
        sure_btn.setOnClickListener(this);

        settime_et = (EditText) view.findViewById(R.id.settime_et);
        settime_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing deselects the presets only when coming from state 0 or 1; in state 2 none
                // are selected already. Emptying the box returns to 0.
                if (charSequence.length() > 0) {
                    if (selectType == 1 || selectType == 0) {
                        for (View view1 : timeViewList) {
                            view1.setSelected(false);
                        }
                    }
                    selectType = 2;
                } else {
                    selectType = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (timeViewList.contains(view)) {
            setSelectTime(view);
        } else if (view == cancel_btn) {
            dismiss();
        } else if (view == sure_btn) {
            sureClick();
        }
    }

    private void setSelectTime(View sView) {
        for (View view : timeViewList) {
            view.setSelected(false);
        }
        sView.setSelected(true);
        // Clearing the text fires onTextChanged, which sets selectType to 0. The assignment after
        // it must therefore come last, or a preset tap would end in state 0.
        settime_et.setText("");
        selectType = 1;
    }

    private void sureClick() {
        // If choseClick is null and a time was chosen, none of the branches act and the dialog
        // stays open.
        if (selectType == 0) {
            ToastUtil.showShort(mContext, "请设置答题时间");
        } else if (selectType == 1 && choseClick != null) {
            // Example: with three_minutes selected the loop stops at index 2 and passes 3;
            // no_limit at index 0 passes -1.
            int[] timelist = {-1, 1, 3, 5};
            int index = 0;
            for (View view : timeViewList) {
                if (view.isSelected()) {
                    choseClick.result(timelist[index]);
                    break;
                }
                index++;
            }
            dismiss();
        } else if (selectType == 2 && choseClick != null) {
            double time;
            try {
                // Example: "2.5" gives 2.5. Text that cannot be parsed, such as "-" or ".", shows
                // the toast and keeps the dialog open.
                time = Double.valueOf(settime_et.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtil.showShort(mContext, "请设置答题时间");
                return;
            }
            // Zero passes this check and is delivered; only negative values are rejected.
            if (time < 0) {
                ToastUtil.showShort(mContext, "答题时间必须大于0");
            } else {
                choseClick.result(time);
                dismiss();
            }
        }
    }

    public interface ChoseClick {
        void result(double time);
    }

}
