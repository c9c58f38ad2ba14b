/*
 * Binds a list of evaluation items into rows, each showing a numbered text and a whole-number seek
 * bar for choosing a score. Binding fills in an unset submitted score and then configures the bar.
 * Every move of a bar is passed, with the current score type and the row's position, to one outer
 * listener. setScoreType swaps that type and rebinds the rows. The adapter itself stores no
 * progress.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.EvaluationBean;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.view.seekbar.SignConfigBuilder;
import net.torromex.smartclass.teacher.view.seekbar.SignSeekBar;

public class ScoreValueAdapter extends BaseQuickAdapter<EvaluationBean, BaseViewHolder> {
    /**
     * Tag sent with every progress report. The listeners read this field when they fire, so a
     * report carries the latest value set by setScoreType.
     */
    private int scoreType = 0;
    /**
     * One receiver shared by all rows. It may stay null, and progress events are then dropped.
     */
    private OnScoreProgressChangedListener onScoreProgressChangedListener;

    public ScoreValueAdapter(int layoutResId, @Nullable List<EvaluationBean> data) {
        super(layoutResId, data);
    }

    public void setScoreType(int scoreTypeNew) {
        this.scoreType = scoreTypeNew;

        notifyDataSetChanged();
    }

    public int getScoreType() {
        return scoreType;
    }

    public void setOnScoreProgressChangedListener(OnScoreProgressChangedListener listener) {
        this.onScoreProgressChangedListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, EvaluationBean item) {

        TextView content = helper.getView(R.id.tv_course_score_content);
        // Numbering is 1-based from the position at bind time, so the first row shows "1："
        // followed by its detail text.
        String strContent = helper.getAdapterPosition() + 1 + "：" + item.detailContent;
        content.setText(strContent);

        SignSeekBar ss_score_value = helper.getView(R.id.ss_score_value);
        SignConfigBuilder signConfigBuilder = ss_score_value.getConfigBuilder();
        // An unset score (negative) is replaced with 10, or with the item's score when that is
        // lower, and written back into the bean, so binding changes the data item itself. A chosen
        // zero stays.
        if (item.submitScore < 0) {
            item.submitScore = Math.min(10, item.score);
        }

        // The bar covers whole numbers from 0 to item.score, with one section per point. With
        // score 5 and an unset submitScore, progress becomes min(10,5)=5, so the bar shows 5 of 5.
        // With score 20 it would show 10 of 20.
        signConfigBuilder.floatType(false)
                .max(item.score)
                .min(0)
                .progress(item.submitScore)
                .sectionCount(item.score)
                .setUnit("分");
        ss_score_value.setConfigBuilder(signConfigBuilder);

        // A new listener is made on every bind and holds that bind's position. The reported
        // progress is not written into item.submitScore here.
        ss_score_value.setOnProgressChangedListener(new MySignSeekBarProgressChangedListener(helper.getAdapterPosition()) {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                if (onScoreProgressChangedListener != null) {
                    onScoreProgressChangedListener.onScoreProgressChanged(scoreType, position, progress);
                }
            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

        });

    }


    /**
     * Base listener that carries a row position, with empty callbacks so the bind code overrides
     * only the one it uses.
     */
    public class MySignSeekBarProgressChangedListener implements SignSeekBar.OnProgressChangedListener {

        public int position;

        public MySignSeekBarProgressChangedListener(int position) {
            this.position = position;
        }

        @Override
        public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

        }

        @Override
        public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {

        }

        @Override
        public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

        }
    }

    /**
     * position is the row's adapter position at bind time, and progress is the whole-number score.
     */
    public interface OnScoreProgressChangedListener {
        void onScoreProgressChanged(int scoreType, int position, int progress);
    }
}
