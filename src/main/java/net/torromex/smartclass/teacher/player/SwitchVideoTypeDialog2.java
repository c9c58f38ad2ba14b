/*
 * Shows a three-option quality picker (high, middle, low) mapped to levels 3, 2 and 1. initList
 * must run before the dialog is shown, because it inflates the layout, wires the clicks and colors
 * the labels, while onCreate sets no content of its own. A tap dismisses the dialog and reports
 * the chosen level to the listener given to initList.
 */
package net.torromex.smartclass.teacher.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;

public class SwitchVideoTypeDialog2 extends Dialog implements
        View.OnClickListener {

    private OnListItemClickListener onItemClickListener;
    private TextView tv_high;
    private TextView tv_middle;
    private TextView tv_low;
    private Context mContext;
    /**
     * Keys are the quality levels 1 to 3. Only whether a key is present is read here; the values
     * are never touched.
     */
    private Map<Integer, Object> videoMap = new HashMap<Integer, Object>();
    //当前清晰度
    private int currRatioLevel = 0;

    public SwitchVideoTypeDialog2(Context context) {
        super(context, R.style.dialog_style);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The caller's map replaces the default empty one, so a null map would fail at the containsKey
     * checks below.
     */
    public void initList(Map<Integer, Object> mVideoMap, int ratioLevel,
                         OnListItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.videoMap = mVideoMap;
        this.currRatioLevel = ratioLevel;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View menuView = inflater.inflate(R.layout.video_switch_dialog2, null);
        tv_high = (TextView) menuView.findViewById(R.id.tv_high);
        tv_middle = (TextView) menuView.findViewById(R.id.tv_middle);
        tv_low = (TextView) menuView.findViewById(R.id.tv_low);
        setContentView(menuView);

        tv_high.setOnClickListener(this);
        tv_middle.setOnClickListener(this);
        tv_low.setOnClickListener(this);

        // Highlights the label of the current level and paints the other two white. A level
        // outside 1 to 3 leaves the colors from the layout.
        switch (ratioLevel) {
            case 1:
                tv_low.setTextColor(0xFFFFDA44);
                tv_high.setTextColor(0xFFFFFFFF);
                tv_middle.setTextColor(0xFFFFFFFF);
                break;
            case 2:
                tv_middle.setTextColor(0xFFFFDA44);
                tv_high.setTextColor(0xFFFFFFFF);
                tv_low.setTextColor(0xFFFFFFFF);
                break;
            case 3:
                tv_high.setTextColor(0xFFFFDA44);
                tv_middle.setTextColor(0xFFFFFFFF);
                tv_low.setTextColor(0xFFFFFFFF);
                break;
            default:
                break;
        }
        // These checks run after the highlight, so a missing level wins: with ratioLevel 3 and no
        // key 3, tv_high ends up gray. Gray labels keep their click listener.
        if (!videoMap.containsKey(3)) {
            tv_high.setTextColor(0xFF727272); //設為灰色表示未搭配
        }
        if (!videoMap.containsKey(2)) {
            tv_middle.setTextColor(0xFF727272); //設為灰色表示未搭配
        }
        if (!videoMap.containsKey(1)) {
            tv_low.setTextColor(0xFF727272); //設為灰色表示未搭配
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_high:
                OnItemClickListener(3);
                break;
            case R.id.tv_middle:
                OnItemClickListener(2);
                break;
            case R.id.tv_low:
                OnItemClickListener(1);
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses before the callback, so the listener can open another dialog right away. The
     * listener passed to initList must not be null, or this call throws.
     */
    private void OnItemClickListener(int ratioLevel) {
        dismiss();
        onItemClickListener.onItemClick(ratioLevel);
    }

    public interface OnListItemClickListener {
        public void onItemClick(int position);
    }

}
