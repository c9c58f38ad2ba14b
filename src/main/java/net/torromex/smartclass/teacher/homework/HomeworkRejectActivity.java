/*
 * Collects a teacher's written reason for returning a homework and sends it to the server.
 * homeworkId and userId come from the launching intent. Tapping commit with non-empty text calls
 * homeworkTurnDown under a loading dialog; on success the activity sets RESULT_OK and closes,
 * otherwise it shows a failure toast. An input filter rejects any typed or pasted text that
 * contains emoji, and the back icon simply closes the screen.
 */
package net.torromex.smartclass.teacher.homework;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamenix.info.libraryapi.net.bean.BaseBean;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 作业退回原因的填写
 */
public class HomeworkRejectActivity extends BaseJWActivity implements View.OnClickListener{

    @InjectView(R.id.back)
    ImageView back;

    @InjectView(R.id.et_homework_opinion)
    EditText homeworkOpinion;

    @InjectView(R.id.tv_homework_opinion_commit)
    TextView commit;

    private String homeworkId;
    private String userId;
    /**
     * Runs on each inserted chunk. Returning "" discards the whole chunk, so pasting a sentence
     * with one emoji drops the entire paste; returning source keeps the chunk as it is.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (StringUtil.containsEmoji(source.toString())) {
                ToastUtil.showShort(HomeworkRejectActivity.this, "不支持表情");
                return "";
            }
            return source;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeScreenOrientation();
        setContentView(R.layout.activity_homework_reject);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {
        ButterKnife.inject(this);
        // Both views share onClick, which dispatches by view id.
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void registerEvents() {
        // setFilters replaces the EditText's whole filter array, so a filter set earlier, such as
        // a maxLength from the layout, no longer applies.
        homeworkOpinion.setFilters(new InputFilter[]{filter});
        homeworkOpinion.clearFocus();

    }

    @Override
    public void initViewData() {
        homeworkId = getIntent().getStringExtra("homeworkId");
        userId = getIntent().getStringExtra("userId");
    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back:

                finish();

                break;
            case R.id.tv_homework_opinion_commit:

                String opinion = homeworkOpinion.getText().toString();
                // Only empty text is refused here; text made of spaces alone passes and is sent.
                if (TextUtils.isEmpty(opinion))
                {
                    ToastUtil.showShort(HomeworkRejectActivity.this,"请填写退回意见");

                }else
                {
                    rejectHomework(opinion);
                }

                break;
        }


    }

    public void rejectHomework(String opinion)
    {
        showLoadingDialog();
        Subscription subscription = serviceManage.homeworkTurnDown(TeacherApplication.getLoginToken(),opinion,homeworkId,userId)
               .subscribe(
                       newSubscriber(new Action1<BaseBean>() {
                           @Override
                           public void call(BaseBean baseBean) {
                               hideLoadingDialog();
                               if (baseBean.success)
                               {
                                   // RESULT_OK tells the calling screen that the return succeeded.
                                   setResult(RESULT_OK);
                                   finish();
                               }else
                               {
                                   ToastUtil.showShort(HomeworkRejectActivity.this,"作业退回失败，请稍后重试！");
                               }
                           }
                       })
               );
        mCompositeSubscription.add(subscription);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }
}
