/*
 * Lists vote answers with how many people chose each one and what share of the total that is,
 * shown as a progress bar and a text. The answer texts fix the row count. The parallel nums list
 * gives each row's count by position and must hold at least as many entries. updataList swaps in
 * new counts and setTotal sets a new total; both redraw the list.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.torromex.smartclass.teacher.R;

public class VoteAnswerLVAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list = null;
    private List<Integer> nums = null;

    /**
     * Denominator for every percentage. Zero or a negative value leaves every row at 0.
     */
    private int mTotal = 100;


    public VoteAnswerLVAdapter(Context context, List<String> list, List<Integer>nums, int total) {
        mContext = context;
        this.list = list;
        this.nums = nums;
        mTotal = total;
    }


    public void updataList(List<Integer> lis) {
        nums = lis;
        notifyDataSetChanged();
    }

    public void setTotal(int total){
        mTotal = total;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row holder is stored as the tag so recycled rows keep their looked-up views.
        ListItem item;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.testing_vote_lv_item, null);

            item = new ListItem();

            item.answer_tv = (TextView) convertView.findViewById(R.id.answer_tv);
            item.vote_progress_tv = (TextView) convertView.findViewById(R.id.vote_progress_tv);
            item.vote_progressbar = (ProgressBar) convertView.findViewById(R.id.vote_progressbar);
            convertView.setTag(item);
        } else {
            item = (ListItem) convertView.getTag();
        }

        String answer = (String) getItem(position);
        item.answer_tv.setText(answer);

        int selectNum = nums.get(position);
        float pro = 0;
        if (mTotal > 0) {
            // Multiplying by 1000 before the integer division keeps one truncated decimal. For 1
            // vote of 3: 1000/3 = 333, then 33.3.
            pro = selectNum * 1000 / mTotal / 10f;
        }
        // The bar gets only the whole part, 33 in that example.
        item.vote_progressbar.setProgress((int) pro);
        // Prints, for example, "1人  33.3 %"; %% yields a literal percent sign.
        item.vote_progress_tv.setText(String.format("%s人  %s %%", selectNum, pro));

        return convertView;
    }

    class ListItem {
        TextView answer_tv;
        TextView vote_progress_tv;
        ProgressBar vote_progressbar;
    }
}
