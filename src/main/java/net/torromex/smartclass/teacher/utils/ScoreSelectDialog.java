/*
 * Lets a teacher enter a score from 0 to 100, either by typing into an edit field or by tapping
 * one of nine preset scores in a three-column grid. A TextWatcher rewrites illegal input in place.
 * Preset taps pass through the same watcher because they set the field's text. On confirm, onClick
 * checks the text again, strips a trailing dot, passes the score to the DialogListener and
 * dismisses. On tablets onStart narrows the window to half the screen width.
 */
package net.torromex.smartclass.teacher.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.homework.adapter.HomeworkScoreAdapter;

/**
 * 功能：分数选择对话框
 */

public class ScoreSelectDialog extends DialogFragment implements View.OnClickListener {

    /**
     * When true, outside touches and the back key cannot close the dialog; it is read only in
     * onCreateView, so it must be set before the view is created.
     */
    private boolean clickUnHide = false;
    private TextView tvBtnCancel;
    private TextView tvBtnConfirm;
    private EditText etScore;
    private RecyclerView listView;
    private HomeworkScoreAdapter homeworkScoreAdapter;
    private List<String> scoreList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_style);

        View view = inflater.inflate(R.layout.dialog_score_select, container, false);
        tvBtnCancel = view.findViewById(R.id.dialog_edit_cancle);
        tvBtnConfirm = view.findViewById(R.id.dialog_edit_confirm);
        listView = view.findViewById(R.id.rv_score_list);
        etScore = view.findViewById(R.id.et_score_edit);

        tvBtnCancel.setOnClickListener(this);
        tvBtnConfirm.setOnClickListener(this);

        etScore.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each rewrite below calls setText, which fires this watcher again; the rewritten
                // value ("", the trimmed text or "100") settles within another pass or two, so the
                // recursion stops.
                String comment = s.toString();
                if (!TextUtils.isEmpty(comment)) {
                    // A lone "." is cleared rather than parsed, since Float.parseFloat(".") throws
                    // NumberFormatException.
                    if (comment.length() == 1 && comment.contains(".")) {
                        etScore.setText("");
                        ToastUtil.showShort(getContext(), "请输入成绩(0-100)！");
                    } else if (comment.endsWith(".") && comment.indexOf(".") != comment.length() - 1) {
                        etScore.setText(comment.substring(0, comment.length() - 1));
                        etScore.setSelection(comment.length() - 1);
                        ToastUtil.showShort(getContext(), "请输入成绩(0-100)！");
                    } else {
                        float score = Float.parseFloat(comment);
                        // Values over 100 are clamped to "100". So is a three-digit number
                        // followed by a dot, such as "100.", which parses to 100 but is reset so
                        // no fraction can follow it; the cursor goes to index 3, the end of "100".
                        if (score > 100 || (comment.length() == 4 && comment.endsWith("."))) {
                            etScore.setText("100");
                            etScore.setSelection(3);
                            ToastUtil.showShort(getContext(), "请输入成绩(0-100)！");
                        }
                    }
                }
            }
        });

        // Nine presets in 3 columns make three rows; a tap copies the string into etScore, where
        // the watcher still applies.
        scoreList.add("50");
        scoreList.add("60");
        scoreList.add("65");
        scoreList.add("70");
        scoreList.add("75");
        scoreList.add("80");
        scoreList.add("85");
        scoreList.add("90");
        scoreList.add("95");
        homeworkScoreAdapter = new HomeworkScoreAdapter(R.layout.adapter_score_item, scoreList);
        homeworkScoreAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                etScore.setText(scoreList.get(position));
            }
        });
        listView.setLayoutManager(new GridLayoutManager(getContext(), 3, OrientationHelper.VERTICAL, false));
        listView.setAdapter(homeworkScoreAdapter);
        // Returning true for KEYCODE_BACK consumes the key so the dialog stays open; other keys
        // fall through to default handling.
        if (clickUnHide) {
            getDialog().setCanceledOnTouchOutside(false); //外部点击无效
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }

            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // On tablets the width becomes half the screen, e.g. 1920 px gives 960, and the height is
        // reapplied from the window's current attributes.
        if (dialog != null && TeacherApplication.isTablet()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = (int) (dm.widthPixels * 0.5);
            dialog.getWindow().setLayout(width, dialog.getWindow().getAttributes().height);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives the confirmed score text; if none is set, confirming still closes the dialog and
     * the score goes nowhere.
     */
    public interface DialogListener {
        void click(String content);
    }

    private DialogListener mDialogListener;


    public void setListener(DialogListener listener) {
        mDialogListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every click, including cancel and confirm, is first forwarded to the host activity when
        // it implements IFragmentViewClick, then handled here.
        if (getActivity() instanceof IFragmentViewClick) {
            ((IFragmentViewClick) getActivity()).onViewClick(v);
        }
        if (v == tvBtnConfirm) {
            String scoreStr = etScore.getText().toString();
            // An empty field keeps the dialog open with a prompt; otherwise a trailing dot is
            // removed, so "85." is reported as "85", and the dialog is dismissed whether or not a
            // listener is set.
            if (TextUtils.isEmpty(scoreStr)) {
                ToastUtil.showShort(getContext(), "请输入分数！");
            } else {
                if (scoreStr.endsWith(".")) {
                    scoreStr = scoreStr.substring(0, scoreStr.length() - 1);
                }
                if (mDialogListener != null) {
                    mDialogListener.click(scoreStr);
                }
                dismiss();
            }
        } else if (v == tvBtnCancel) {
            dismiss();
        }
    }
}
