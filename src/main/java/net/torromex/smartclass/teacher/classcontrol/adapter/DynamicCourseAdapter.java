/*
 * Feeds a RecyclerView with a timeline of course activity rows, one per CourseDynamicBean.
 * getItemViewType maps each bean's type code to a view type, and for teaching-target rows also
 * uses the adapter's status. onCreateViewHolder inflates the matching layout into one of the inner
 * holder classes, and onBindViewHolder fills it, first applying shared time, separator and padding
 * settings to every BaseCourseViewHolder. Image rows load through Glide, and a tag on a view
 * remembers the last URL so that rebinding the same URL skips a reload. The data list, status and
 * feedback are held by reference and swapped through setmDataList, which must be followed by a
 * notify call.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.CourseDynamicBean;
import com.quamenix.info.libraryapi.net.bean.CourseFeedbackBean;
import com.welsania.libraryui.filter.util.UIUtil;
import com.welsania.libraryui.filter.view.MixtureTextView;
import com.welsania.libraryutils.ScreenUtil;
import com.welsania.libraryutils.ZZTimeUil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.command.CoursewareBean;
import net.torromex.smartclass.teacher.common.view.CountDownView;
import net.torromex.smartclass.teacher.utils.CommonStudyUtil;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.Utils;

public class DynamicCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied. getItemCount, getItemViewType and onBindViewHolder all index
     * into it, so it must not change without a matching notify call.
     */
    private List<CourseDynamicBean> mDataList;
    private Context mContext;
    private List<CoursewareBean> imgList = new ArrayList<CoursewareBean>();
    /**
     * Width in pixels for media images: three fifths of the screen, or a quarter on tablets. For
     * example, a 1080-pixel screen gives 648 and a 1920-pixel tablet gives 480.
     */
    private int imgWidth = 0;
    private int popupWidth = 0;
    private Intent mIntent;
    private long snapshotId;
    /**
     * Horizontal padding for each row, 15 dp converted to pixels. onBindViewHolder sets it to 0
     * for good once it runs on a tablet.
     */
    private int marginLeftOrRight;
    /**
     * In the shown code only the value 2 matters: it makes teaching-target rows use the feedback
     * layout.
     */
    private int status;
    /**
     * Null means no feedback was given, and the feedback holder then shows the prompt instead of
     * the stars.
     */
    private CourseFeedbackBean courseFeedbackBean;
    /**
     * Event bus that CourseCountdownListener uses to ask for a refreshed question list.
     */
    protected RxManager mRxManager = new RxManager();

    /**
     * One instance shared by every video, audio, hyperlink and flash image view, sized imgWidth
     * wide and imgWidth / 2.189 high.
     */
    private RelativeLayout.LayoutParams mLayoutParams;

    /**
     * Stores the list and settings by reference, derives the margin and image sizes from the
     * screen, then builds imgList. A null feedback leaves the field at its default null.
     */
    public DynamicCourseAdapter(Context context, List<CourseDynamicBean> data, long mSnapshotId,int mStatus,int popupWidth,CourseFeedbackBean courseFeedbackBean){
        this.mContext = context;
        this.mDataList = data;
        this.snapshotId = mSnapshotId;
        this.status = mStatus;
        this.popupWidth = popupWidth;
        if(null!=courseFeedbackBean){
            this.courseFeedbackBean = courseFeedbackBean;
        }
        this.marginLeftOrRight = ScreenUtil.dip2px(mContext, (float) 15);
        this.imgWidth = ScreenUtil.getScreenWidth(mContext) *3/5;

        if (TeacherApplication.isTablet()){
            imgWidth = ScreenUtil.getScreenWidth(mContext)/4;
        }

        // The height follows a fixed 2.189 width-to-height ratio, cast down to int: 648 / 2.189 ≈
        // 296.02, giving 296.
        mLayoutParams = new RelativeLayout.LayoutParams(imgWidth, (int) (imgWidth / 2.189));

        // Builds imgList from the data just stored, so it must run after mDataList is assigned.
        setImgList();
    }

    /**
     * Replaces data, status and feedback without notifying the list, so the caller must call a
     * notify method afterwards. Unlike the constructor, a null feedback here clears any earlier
     * one. Teaching-target rows get a separate view type while status is 2, so a status change
     * followed by a notify call makes new holders with the matching layout.
     */
    public void setmDataList( List<CourseDynamicBean> mDataList ,int mStatus,CourseFeedbackBean courseFeedbackBean) {
        this.mDataList = mDataList;
        this.status = mStatus;
        this.courseFeedbackBean = courseFeedbackBean;
        if(null!=courseFeedbackBean){
            this.courseFeedbackBean = courseFeedbackBean;
        }
        setImgList();
    }

    /**
     * These values are view types. getItemViewType maps bean type codes onto them, so several bean
     * codes can share one value; for example, 4 and 15 both yield TYPE_TEST.
     */
    public static final int TYPE_START = 0; //课程开始
    public static final int TYPE_VIDEO = 1; //视频
    public static final int TYPE_AUDIO = 2; //音频
    public static final int TYPE_COURSEWARE = 3; //课件
    public static final int TYPE_TEST = 4; //测试
    public static final int TYPE_VOTE = 5; //投票
    public static final int TYPE_MORE = 6; //文档
    public static final int TYPE_SCREEN = 9;//屏幕广播
    public static final int TYPE_NOTE = 11; //图文
    public static final int TYPE_SUBJECTIVE = 12; //主观题
    public static final int TYPE_HYPERLINK = 13; //超链接
    public static final int TYPE_PICTURE = 14; //我的截屏
    public static final int TYPE_NEW_TEST = 15; //答题
    public static final int TYPE_NEW_VOTE = 16; //问卷
    public static final int TYPE_NEW_SUBJECTIVE = 17; //评分
    /**
     * Returned negated as a view type while status is 2, so RecyclerView keeps the two
     * teaching-target layouts in separate holder pools.
     */
    public static final int TYPE_IO = 18;//教学目标
    public static final int TYPE_QUIZ = 19;//抢答
    public static final int TYPE_FLASH = 85;//FLASH


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type not listed below; each value that getItemViewType
        // returns has a branch.
        RecyclerView.ViewHolder holder = null;
        if(TYPE_IO==viewType || -TYPE_IO==viewType){
            // A negative TYPE_IO means status was 2 when the row's view type was taken.
            if(-TYPE_IO==viewType){
                View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_instructional_objectivese_feedback, parent, false);
                holder = new CourseInstructionalObjectivesWithFeedbackViewHolder(view);
            }else{
                View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_instructional_objectivese, parent, false);
                holder = new CourseInstructionalObjectivesViewHolder(view);
            }
        }else if(viewType==TYPE_START){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_start, parent, false);
            holder = new CourseStartViewHolder(view);
        }else if(TYPE_COURSEWARE == viewType){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_ware, parent, false);
            holder = new CoursewareViewHolder(view);
        }else if(TYPE_NOTE == viewType){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_note, parent, false);
            holder = new CourseNoteViewHolder(view);
        }else if((TYPE_TEST == viewType) || (TYPE_NEW_TEST == viewType)){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_test, parent, false);
            holder = new CourseTestViewHolder(view);
        }else if((TYPE_VOTE == viewType) || (TYPE_NEW_VOTE == viewType)){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_vote, parent, false);
            holder = new CourseVoteViewHolder(view);
        }else if(TYPE_VIDEO == viewType){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_video, parent, false);
            holder = new CourseVideoViewHolder(view);
        }else if(TYPE_AUDIO == viewType){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_audio, parent, false);
            holder = new CourseAudioViewHolder(view);
        }else if(TYPE_SCREEN == viewType){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_screen, parent, false);
            holder = new CourseScreenViewHolder(view);
        }else if(TYPE_MORE == viewType){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_more, parent, false);
            holder = new CourseMoreViewHolder(view);
        }else if((TYPE_SUBJECTIVE == viewType) || (TYPE_NEW_SUBJECTIVE == viewType)){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_subjective, parent, false);
            holder = new CourseSubjectiveViewHolder(view);
        }else if(TYPE_HYPERLINK == viewType){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_hyperlink, parent, false);
            holder = new CourseHyperlinkViewHolder(view);
        }else if(TYPE_FLASH == viewType){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_flash, parent, false);
            holder = new CourseFlashViewHolder(view);
        }else if(TYPE_QUIZ == viewType){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_quiz, parent, false);
            holder = new CourseQuizViewHolder(view);
        }else if (TYPE_PICTURE == viewType) {
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic_course_quiz, parent, false);
            holder = new CourseQuizViewHolder(view);
        }
        return holder;
    }

    /**
     * 回收对象
     * @param holder
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if(holder != null){
            if(holder instanceof CoursewareViewHolder){
                CoursewareViewHolder myHolder = (CoursewareViewHolder) holder;
            }else if(holder instanceof CourseNoteViewHolder){
                CourseNoteViewHolder myHolder = (CourseNoteViewHolder) holder;
            }else if(holder instanceof CourseScreenViewHolder){
                CourseScreenViewHolder myHolder = (CourseScreenViewHolder) holder;
            }
        }

        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Indexes the held list directly, so position must be within the current list; a stale
        // position after an unnotified change throws.
        final CourseDynamicBean dynamicBean = mDataList.get(position);
        String createTime = "";
        // beginTime is reduced to an hour-and-minute string by ZZTimeUil, and the base and start
        // branches both use it.
        createTime = ZZTimeUil.strYMDHMSToHM(dynamicBean.beginTime);
        // This is not an else chain. A base holder gets these common settings here and then its
        // own branch below, since every specific holder except the feedback one extends
        // BaseCourseViewHolder.
        if(holder instanceof BaseCourseViewHolder){
            // The first row hides its top connector line and every other row shows it. Both
            // branches set it because recycled holders keep their old visibility.
            if(position == 0){
                ((BaseCourseViewHolder) holder).tvTopLine.setVisibility(View.INVISIBLE);
            }else{
                ((BaseCourseViewHolder) holder).tvTopLine.setVisibility(View.VISIBLE);
            }

            // This overwrites the field, so after the first tablet bind every later row uses zero
            // side padding.
            if(TeacherApplication.isTablet()){
                marginLeftOrRight = 0;
            }

            // Only the last row gets an extra 100 dp of bottom padding below the final entry.
            // Other rows are reset to zero because holders are reused across positions.
            if(position == mDataList.size() - 1){
                ((BaseCourseViewHolder) holder).layoutDynamic.setPadding(marginLeftOrRight,0,marginLeftOrRight,UIUtil.dp(mContext,100));
            }else{
                ((BaseCourseViewHolder) holder).layoutDynamic.setPadding(marginLeftOrRight,0,marginLeftOrRight,0);
            }

            ((BaseCourseViewHolder) holder).tvTime.setText(createTime);

        }
        // The plain teaching-target holder only shows the bean's content; its base parts were set
        // above.
        if(holder instanceof CourseInstructionalObjectivesViewHolder){
            final CourseInstructionalObjectivesViewHolder viewHolder=(CourseInstructionalObjectivesViewHolder)holder;
            viewHolder.tvTeachingTarget.setText(dynamicBean.content);
        }
        // Start rows set tvTime again from the same formatted value.
        if(holder instanceof CourseStartViewHolder){
            final CourseStartViewHolder viewHolder = (CourseStartViewHolder) holder;
            viewHolder.tvTab.setText(dynamicBean.title);
            viewHolder.tvTime.setText(createTime);
        }
        // This holder does not extend BaseCourseViewHolder, so it gets no time, top line or
        // padding from the common block.
        if(holder instanceof CourseInstructionalObjectivesWithFeedbackViewHolder){
            final CourseInstructionalObjectivesWithFeedbackViewHolder viewHolder=(CourseInstructionalObjectivesWithFeedbackViewHolder)holder;
            viewHolder.tvTeachingTarget.setText(dynamicBean.content);

            // With feedback present, the prompt is hidden and the rated block is shown with the
            // score and, when not empty, the advice text.
            if(null!=courseFeedbackBean){
                viewHolder.llNonFeedback.setVisibility(View.GONE);
                viewHolder.rlFeedbacked.setVisibility(View.VISIBLE);
                // The score goes onto the bar first and is read back below, so the tip follows the
                // value the bar actually holds.
                viewHolder.rbFeedbackStar.setRating(courseFeedbackBean.score);
                if(TextUtils.isEmpty(courseFeedbackBean.advice)){
                    viewHolder.tvFeedbackContent.setVisibility(View.GONE);
                }else{
                    viewHolder.tvFeedbackContent.setVisibility(View.VISIBLE);
                    viewHolder.tvFeedbackContent.setText(courseFeedbackBean.advice);
                }
                // The cast drops any fraction, so a rating of 3.5 selects the three-star tip.
                // Anything outside 0 to 5 falls to the default tip.
                int ratingNum = (int) viewHolder.rbFeedbackStar.getRating();
                switch (ratingNum){
                    case 0:
                        viewHolder.tvFeedbackTip.setText(R.string.feedback_star_none);
                        break;
                    case 1:
                        viewHolder.tvFeedbackTip.setText(R.string.feedback_star_one);
                        break;
                    case 2:
                        viewHolder.tvFeedbackTip.setText(R.string.feedback_star_two);
                        break;
                    case 3:
                        viewHolder.tvFeedbackTip.setText(R.string.feedback_star_three);
                        break;
                    case 4:
                        viewHolder.tvFeedbackTip.setText(R.string.feedback_star_four);
                        break;
                    case 5:
                        viewHolder.tvFeedbackTip.setText(R.string.feedback_star_five);
                        break;
                    default:
                        viewHolder.tvFeedbackTip.setText(R.string.feedback_star_none);
                }

            }else{//未评价
                viewHolder.rlFeedbacked.setVisibility(View.GONE);
                // With only this row in the list, the feedback prompt stays hidden.
                if(mDataList.size()>1){
                    viewHolder.llNonFeedback.setVisibility(View.VISIBLE);
                    viewHolder.llNonFeedback.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }else{//第一条
                    viewHolder.llNonFeedback.setVisibility(View.GONE);
                }
            }

        }
        if(holder instanceof CoursewareViewHolder){
            final CoursewareViewHolder viewHolder=(CoursewareViewHolder)holder;
            viewHolder.tvTitle.setText(dynamicBean.title);
            // The title's tag holds the URL shown last in this holder and is used to skip
            // reloading when a recycled holder rebinds the same image.
            String urls = (String) viewHolder.tvTitle.getTag();

            String url = "";

            // Takes the first non-empty entry of imageList. imgUrl is the fallback only when
            // imageList is null or empty, so a list of blank entries leaves url empty.
            if (dynamicBean.imageList!=null && dynamicBean.imageList.size()>0){
                for (String imgPath : dynamicBean.imageList ){
                    if (!TextUtils.isEmpty(imgPath)){
                        url = imgPath;
                        break;
                    }
                }
            }else if (!TextUtils.isEmpty(dynamicBean.imgUrl)){
                url = dynamicBean.imgUrl;
            }

            // There are three cases: no URL clears the images; the same URL with a child already
            // present keeps it; anything else replaces the child with a freshly inflated image.
            if(TextUtils.isEmpty(url)){
                viewHolder.llImageContent.removeAllViews();
            }else if(!TextUtils.isEmpty(url) && url.equals(urls) && viewHolder.llImageContent.getChildCount()>0){

            }else{
                viewHolder.tvTitle.setTag(url);
                viewHolder.llImageContent.removeAllViews();

                // The cast to Activity means the adapter must be built with an Activity context
                // whenever courseware rows are bound, or a ClassCastException is thrown.
                View viewItem = ((Activity) mContext).getLayoutInflater().inflate(R.layout.course_item_img, null);
                ImageView img = (ImageView) viewItem.findViewById(R.id.tv_course_icon);
                loadGlideImg(img,url);
                viewHolder.llImageContent.addView(viewItem);
            }

        }
        if(holder instanceof CourseNoteViewHolder){
            final CourseNoteViewHolder viewHolder=(CourseNoteViewHolder)holder;

            // The image uses half of imgWidth and the tab view as its URL tag. Visibility is set
            // on every bind because holders are reused.
            if(dynamicBean.imageList!=null && dynamicBean.imageList.size()>0 && !TextUtils.isEmpty(dynamicBean.imageList.get(0))){
                loadGlideImg(viewHolder.mImageView, dynamicBean.imageList.get(0), imgWidth/2, viewHolder.tvTab);
                viewHolder.mImageView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.mImageView.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(dynamicBean.content)){
                String content = dynamicBean.content;
                // Content may carry a literal backslash followed by n, which is turned into a real
                // line break, so the text a\nb displays as two lines.
                if(content.indexOf("\\n") != -1){
                    content=content.replace("\\n","\n");
                }
                viewHolder.tvNote.setText(content);
                viewHolder.tvNote.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tvNote.setText("");
                viewHolder.tvNote.setVisibility(View.GONE);
            }

            // The divider shows only when both the text and a first image are present.
            if(!TextUtils.isEmpty(dynamicBean.content) && dynamicBean.imageList!=null && dynamicBean.imageList.size()>0 && !TextUtils.isEmpty(dynamicBean.imageList.get(0))){
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.lineView.setVisibility(View.GONE);
            }
            viewHolder.tvTab.setText(dynamicBean.title);
        }
        if(holder instanceof CourseTestViewHolder){
            final CourseTestViewHolder viewHolder=(CourseTestViewHolder)holder;
            // This local hides the status field. It holds the question-kind label picked from the
            // bean's own status: 1 is single choice, 2 is multiple choice, 3 is true or false, and
            // anything else is empty.
            String status = "";
            switch (dynamicBean.status){
                case 1:
                    status = "单选";
                    break;
                case 2:
                    status = "多选";
                    break;
                case 3:
                    status = "判断";
                    break;
                default:
                    status = "";
                    break;
            }
            viewHolder.tvTab.setText(dynamicBean.title);
            viewHolder.btn_status.setText(status);

            // The subtitle goes through ToDBC and then StringFilter, in that order, and the
            // leading space is added afterwards.
            String content = CommonStudyUtil.ToDBC(dynamicBean.subTitle);
            content = CommonStudyUtil.StringFilter(content);
            viewHolder.tvExamTitle.setText(" " + content);
            viewHolder.tvExamTitle.setTextColor(mContext.getResources().getColor(R.color.text_default));

            // The format arguments are total, correct and percent, in that order, and the percent
            // sign is appended outside the format string.
            viewHolder.tvResult.setText(mContext.getString(R.string.course_test_result,dynamicBean.totalCount,dynamicBean.correctCount,dynamicBean.percent) + "%");

        }
        if(holder instanceof CourseVoteViewHolder){
            final CourseVoteViewHolder viewHolder=(CourseVoteViewHolder)holder;
            viewHolder.tvTab.setText(dynamicBean.title);
            // Compares the bean's type rather than the view type, because codes 5 and 16 share one
            // layout; only code 16 titles go through Utils.getStringFromString.
            if(dynamicBean.type == TYPE_NEW_VOTE){
                viewHolder.btn_status.setText(Utils.getStringFromString(dynamicBean.title, false, "-"));
            }else{
                viewHolder.btn_status.setText(dynamicBean.title);
            }

            String content = CommonStudyUtil.ToDBC(dynamicBean.subTitle);
            content = CommonStudyUtil.StringFilter(content);
            viewHolder.tvVoteTitle.setText(" "+content);
            viewHolder.tvVoteTitle.setTextColor(mContext.getResources().getColor(R.color.text_default));

            viewHolder.tvResult.setText(mContext.getString(R.string.course_vote_result,dynamicBean.totalCount,dynamicBean.correctCount,dynamicBean.percent) + "%");


        }
        if(holder instanceof CourseVideoViewHolder){
            final CourseVideoViewHolder viewHolder=(CourseVideoViewHolder)holder;
            // para.width is set on the current params, then the whole params object is replaced by
            // the shared mLayoutParams, whose width is already imgWidth.
            ViewGroup.LayoutParams para = viewHolder.mImageView.getLayoutParams();
            para.width = imgWidth;
            viewHolder.mImageView.setLayoutParams(mLayoutParams);

            viewHolder.mImageView.setBackgroundResource(R.mipmap.ic_dynamic_video_item_bg);

            viewHolder.mImageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                }
            });
            viewHolder.tvTab.setText(dynamicBean.title);
        }
        if(holder instanceof CourseAudioViewHolder){
            final CourseAudioViewHolder viewHolder=(CourseAudioViewHolder)holder;
            // Audio rows follow the video pattern: shared layout params, a fixed background and
            // the title in the tab.
            ViewGroup.LayoutParams para = viewHolder.mImageView.getLayoutParams();
            para.width = imgWidth;
            viewHolder.mImageView.setLayoutParams(mLayoutParams);
            viewHolder.mImageView.setBackgroundResource(R.mipmap.ic_dynamic_audio_item_bg);
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                }
            });
            viewHolder.tvTab.setText(dynamicBean.title);
        }
        if(holder instanceof CourseScreenViewHolder){
            final CourseScreenViewHolder viewHolder=(CourseScreenViewHolder)holder;

            // Screen captures load at the full imgWidth and are tagged on tvTab, so a rebind with
            // the same URL skips the request.
            if(dynamicBean.imageList!=null && dynamicBean.imageList.size()>0 && !TextUtils.isEmpty(dynamicBean.imageList.get(0))){
                loadGlideImg(viewHolder.mImageView, dynamicBean.imageList.get(0), imgWidth, viewHolder.tvTab);
                viewHolder.mImageView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.mImageView.setVisibility(View.GONE);
            }

            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            viewHolder.tvTab.setText(dynamicBean.title);
        }
        if(holder instanceof CourseMoreViewHolder){
            final CourseMoreViewHolder viewHolder=(CourseMoreViewHolder)holder;
            viewHolder.tvMoreTitle.setText(dynamicBean.title);
            viewHolder.tvMoreContnet.setText(dynamicBean.content);
            viewHolder.layoutContent.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                }
            });
            // Bean code 8 shows a fixed custom label in the tab, while codes 6 and 7 show the
            // title.
            if(8 == dynamicBean.type){
                viewHolder.tvTab.setText("自定义");
            }else{
                viewHolder.tvTab.setText(dynamicBean.title);
            }
        }
        if(holder instanceof CourseSubjectiveViewHolder){
            final CourseSubjectiveViewHolder viewHolder=(CourseSubjectiveViewHolder)holder;
            viewHolder.tvTab.setText(dynamicBean.title);
            // Same split as the vote row: code 17 titles are transformed, and code 12 titles are
            // shown as they are.
            if(dynamicBean.type == TYPE_NEW_SUBJECTIVE){
                viewHolder.tvSubjectiveTitle.setText(Utils.getStringFromString(dynamicBean.title, false, "-"));
            }else{
                viewHolder.tvSubjectiveTitle.setText(dynamicBean.title);
            }

            // Null or empty content becomes an empty string, so the reused view never keeps old
            // text.
            viewHolder.tvSubjectiveContent.setText(TextUtils.isEmpty(dynamicBean.content) ? "" : dynamicBean.content);

            viewHolder.tvResult.setText(mContext.getString(R.string.course_exam_result,dynamicBean.totalCount,dynamicBean.correctCount,dynamicBean.percent) + "%");
        }

        if(holder instanceof CourseHyperlinkViewHolder){
            final CourseHyperlinkViewHolder viewHolder = (CourseHyperlinkViewHolder) holder;
            // Hyperlink images take the shared params directly, without the width step used by the
            // video and audio rows.
            viewHolder.mImageView.setLayoutParams(mLayoutParams);
            viewHolder.mImageView.setBackgroundResource(R.mipmap.ic_dynamic_hyperlink_item_bg);
            viewHolder.tvTab.setText(dynamicBean.title);

            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        
        if (holder instanceof CourseFlashViewHolder) {
            final CourseFlashViewHolder viewHolder = (CourseFlashViewHolder) holder;

            // Same sizing as video: the shared params are what end up applied.
            ViewGroup.LayoutParams para = viewHolder.mImageView.getLayoutParams();
            para.width = imgWidth;

            viewHolder.mImageView.setLayoutParams(mLayoutParams);
            viewHolder.mImageView.setBackgroundResource(R.mipmap.flashbj);
            // The tab text is a fixed flash-video prefix followed by the title.
            viewHolder.mFlashName.setText("FLASH视频：" + dynamicBean.title);
        }

        if(holder instanceof CourseQuizViewHolder){
            final CourseQuizViewHolder viewHolder=(CourseQuizViewHolder)holder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the bean at this position, so it relies on the same list state as
        // onBindViewHolder.
        CourseDynamicBean courseDynamic = mDataList.get(position);
        int type = 0;

        switch (courseDynamic.type){
            case 0:
                type = TYPE_START;
                break;
            case 1:
                type = TYPE_VIDEO;
                // A video whose content ends in swf becomes a flash row instead, and a video with
                // null content stays a video.
                if(courseDynamic.content != null && courseDynamic.content.endsWith("swf")){
                    type = TYPE_FLASH;
                }
                break;
            case 2:
                type = TYPE_AUDIO;
                break;
            case 3:
            // Code 14 is shown with the courseware layout.
            case 14:
                type = TYPE_COURSEWARE;

                break;
            case 4:
            case 15:
                type = TYPE_TEST;
                break;
            case 5:
            case 16:
                type = TYPE_VOTE;
                break;
            case 6:
            case 7:
            case 8:
                type =  TYPE_MORE;
                break;
            case 9:
                type =  TYPE_SCREEN;
                break;
            case 11:
                type =  TYPE_NOTE;
                break;
            case 12:
            case 17:
                type =  TYPE_SUBJECTIVE;
                break;
            case 13:
                type =  TYPE_HYPERLINK;
                break;
            case 18:
                // The sign encodes status: with status 2 a code-18 row gets -18 and the feedback
                // layout; otherwise it gets 18.
                type =  status==2 ? -TYPE_IO : TYPE_IO;
                break;
            case 19:
                type =  TYPE_QUIZ;
                break;
            // Any other code, such as 10, falls back to the courseware layout, so every row gets a
            // holder.
            default:
                type =  TYPE_COURSEWARE;
                break;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Clears and refills imgList, then sorts it by createTime. It is called from both the
     * constructor and setmDataList.
     */
    private void setImgList() {
        imgList.clear();
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < mDataList.size(); i++) {
            final CourseDynamicBean dynamicBean = mDataList.get(i);
            if(TYPE_COURSEWARE  == dynamicBean.type){
                CoursewareBean coursewareBean = new CoursewareBean();
                coursewareBean.title = dynamicBean.title;
            }
        }
        for (String key : map.keySet()) {
            CoursewareBean coursewareBean =  (CoursewareBean) map.get(key);
            imgList.add(coursewareBean);
        }
        // Any exception thrown while sorting is swallowed, so setImgList never throws from this
        // step.
        try {
            Collections.sort(imgList, new sortClass());
        }catch(Exception e){
        }


    }

    /**
     * Orders CoursewareBean items by createTime, ascending according to its compareTo. A null
     * createTime in the first argument throws.
     */
    public class sortClass implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            CoursewareBean CoursewareBean0 = (CoursewareBean) arg0;
            CoursewareBean CoursewareBean1 = (CoursewareBean) arg1;
            int flag = CoursewareBean0.createTime.compareTo(CoursewareBean1.createTime);
            return flag;
        }
    }

    /**
     * Loads the image as a bitmap into MsgImageTarget, skipping the memory cache and caching both
     * source and resized data on disk. A 20 percent thumbnail shows first, and default_image shows
     * on error.
     */
    private void loadGlideImg(final ImageView imageView, String imgUrl) {
        //加载图片
        Glide.with(mContext)
                .load(imgUrl)
                .asBitmap()
                .skipMemoryCache(true)//跳过内存缓存
                .error(R.mipmap.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                .thumbnail( 0.2f)
                .into(new MsgImageTarget(imageView));
    }

    /**
     * Uses tagView's tag as the last-loaded URL: an equal non-empty tag skips the request;
     * otherwise the tag is updated and a load starts. A width of zero or less goes to the overload
     * that appends a width suffix, and a positive width goes to the plain load.
     */
    private void loadGlideImg(final ImageView imageView, String imgUrl, int mWidth, final View tagView) {
        String tagUrl = (String) tagView.getTag();
        if(!TextUtils.isEmpty(tagUrl) && tagUrl.equals(imgUrl)){

        }else{
            tagView.setTag(imgUrl);
            if(mWidth <= 0){
                loadGlideImg(imageView, imgUrl, mWidth);
            }else{
                loadGlideImg(imageView, imgUrl);
            }
        }
    }

    /**
     * Appends a width suffix built from ImageUtil.imageWidth to the URL; for example, a value of
     * 300 turns pic.jpg into pic.jpg@300w. The other Glide settings match the two-argument load.
     */
    private void loadGlideImg(final ImageView imageView, String imgUrl, int mWidth) {
        //加载图片
        Glide.with(mContext)
                .load(imgUrl + String.format("@%sw", ImageUtil.imageWidth))
                .asBitmap()
                .skipMemoryCache(true)//跳过内存缓存
                .error(R.mipmap.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                .thumbnail( 0.2f)
                .into(new MsgImageTarget(imageView));
    }

    private void loadGlideImg2(final ImageView imageView, Uri imgUri, final int mWidth) {
        Glide.with(mContext)
                .load(imgUri)
                .asBitmap()
                .placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image)
                .into(new SimpleTarget<Bitmap>(SimpleTarget.SIZE_ORIGINAL,SimpleTarget.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                            glideAnimation) {
                        int imageWidth = resource.getWidth();
                        int imageHeight = resource.getHeight();
                        // Keeps the source aspect ratio at width mWidth, multiplying before
                        // dividing so integer math keeps precision. For example, a width of 400
                        // for an 800 by 600 bitmap gives 400 * 600 / 800 = 300.
                        int height = mWidth * imageHeight / imageWidth;
                        ViewGroup.LayoutParams para = imageView.getLayoutParams();
                        para.height = height;
                        para.width = mWidth;
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Clears Glide's memory cache for the whole application, not only this list's images. Glide
     * requires this call on the main thread.
     */
    public void releaseView(){
        Glide.get(mContext).clearMemory();
    }

    //课程开始
    public class CourseStartViewHolder extends BaseCourseViewHolder {
        public CourseStartViewHolder(View itemView) {
            super(itemView);
        }
    }

    //教学目标
    public class CourseInstructionalObjectivesViewHolder extends BaseCourseViewHolder {
        /**
         * onBindViewHolder fills tvTeachingTarget with the bean's content.
         */
        public TextView tvLevel1Name,tvLevel2Name,tvTeachingTarget;

        public CourseInstructionalObjectivesViewHolder(View itemView) {
            super(itemView);
            tvLevel1Name = (TextView) itemView.findViewById(R.id.tv_level1Name);
            tvLevel2Name = (TextView) itemView.findViewById(R.id.tv_level2Name);
            tvTeachingTarget = (TextView) itemView.findViewById(R.id.tv_teachingTarget);
        }
    }

    //评价教学目标
    public class CourseInstructionalObjectivesWithFeedbackViewHolder extends RecyclerView.ViewHolder {
        /**
         * Used for code-18 rows while status is 2. llNonFeedback and rlFeedbacked are toggled so
         * that at most one of them shows.
         */
        public TextView tvLevel1Name,tvLevel2Name,tvTeachingTarget,tvFeedbackTip,tvFeedbackContent;
        public LinearLayout llNonFeedback;
        public RelativeLayout rlFeedbacked;
        public RatingBar rbFeedbackStar;

        public CourseInstructionalObjectivesWithFeedbackViewHolder(View itemView) {
            super(itemView);
            tvLevel1Name = (TextView) itemView.findViewById(R.id.tv_level1Name);
            tvLevel2Name = (TextView) itemView.findViewById(R.id.tv_level2Name);
            tvTeachingTarget = (TextView) itemView.findViewById(R.id.tv_teachingTarget);
            llNonFeedback = (LinearLayout) itemView.findViewById(R.id.ll_non_feedback);
            rlFeedbacked = (RelativeLayout) itemView.findViewById(R.id.rl_feedbacked);
            rbFeedbackStar = (RatingBar) itemView.findViewById(R.id.rb_feedback_star);
            tvFeedbackTip = (TextView) itemView.findViewById(R.id.tv_feedback_tip);
            tvFeedbackContent = (TextView) itemView.findViewById(R.id.tv_feedback_content);
        }
    }

    //课件
    public class CoursewareViewHolder extends BaseCourseViewHolder {
        /**
         * tvTitle also carries the last loaded image URL in its tag, and llImageContent holds at
         * most one inflated image view after each bind.
         */
        public TextView tvTitle;
        public LinearLayout llImageContent;
        public CoursewareViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            llImageContent = (LinearLayout) itemView.findViewById(R.id.ll_image_content);
        }
    }

    //图文
    public class CourseNoteViewHolder extends BaseCourseViewHolder {
        public ImageView mImageView ;
        public TextView tvNote;
        public View lineView;

        public CourseNoteViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_item);
            tvNote = (TextView) itemView.findViewById(R.id.tv_note);
            lineView = itemView.findViewById(R.id.line_view);
        }
    }

    //答题
    public class CourseTestViewHolder extends BaseCourseViewHolder {
        public Button btn_status;
        public MixtureTextView tvExamTitle;
        public TextView tvResult;

        public CourseTestViewHolder(View itemView) {
            super(itemView);
            btn_status = (Button) itemView.findViewById(R.id.btn_status);
            tvExamTitle = (MixtureTextView) itemView.findViewById(R.id.tv_exam_title);
            tvResult = (TextView) itemView.findViewById(R.id.tv_result);
        }
    }

    //问卷
    public class CourseVoteViewHolder extends BaseCourseViewHolder {
        public TextView tvResult;
        public Button btn_status;
        public MixtureTextView tvVoteTitle;

        public CourseVoteViewHolder(View itemView) {
            super(itemView);
            tvResult = (TextView) itemView.findViewById(R.id.tv_result);
            btn_status = (Button) itemView.findViewById(R.id.btn_status);
            tvVoteTitle = (MixtureTextView) itemView.findViewById(R.id.tv_vote_title);

        }

    }
    //视频
    public class CourseVideoViewHolder extends BaseCourseViewHolder {
        public ImageView mImageView ;

        public CourseVideoViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_item);
        }
    }
    //音频
    public class CourseAudioViewHolder extends BaseCourseViewHolder {
        public ImageView mImageView ;

        public CourseAudioViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_item);
        }

    }
    //屏幕广播
    public class CourseScreenViewHolder extends BaseCourseViewHolder {
        public ImageView mImageView ;

        public CourseScreenViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_item);
        }

    }
    //超链接
    public class CourseHyperlinkViewHolder extends BaseCourseViewHolder {
        public ImageView mImageView ;

        public CourseHyperlinkViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_item);
        }

    }

    //主观题
    public class CourseSubjectiveViewHolder extends BaseCourseViewHolder {
        public Button tvSubjectiveTitle;
        public MixtureTextView tvSubjectiveContent;
        public TextView tvResult;

        public CourseSubjectiveViewHolder(View itemView) {
            super(itemView);
            tvSubjectiveTitle = (Button) itemView.findViewById(R.id.tv_subjective_title);
            tvSubjectiveContent = (MixtureTextView) itemView.findViewById(R.id.tv_subjective_contnet);
            tvResult = (TextView) itemView.findViewById(R.id.tv_subjective_result);
        }
    }

    //下方view
    public class CourseMoreViewHolder extends BaseCourseViewHolder {
        public TextView tvMoreTitle,tvMoreContnet;

        public CourseMoreViewHolder(View itemView) {
            super(itemView);
            tvMoreTitle = (TextView) itemView.findViewById(R.id.tv_more_title);
            tvMoreContnet = (TextView) itemView.findViewById(R.id.tv_more_contnet);
        }
    }

    //FLASH
    public class CourseFlashViewHolder extends BaseCourseViewHolder {
        public ImageView mImageView ;
        public TextView mFlashName;

        public CourseFlashViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_item);
            // This looks up the same tv_tab id as the base holder's tvTab, so both fields point at
            // one view, and the flash prefix set later is the text that shows.
            mFlashName = (TextView) itemView.findViewById(R.id.tv_tab);
        }
    }

    //抢答
    public class CourseQuizViewHolder extends BaseCourseViewHolder {
        public TextView mQuizName;
        public TextView mRightRate;
        public TextView mRightCount;

        public CourseQuizViewHolder(View itemView) {
            super(itemView);
            mQuizName = (TextView) itemView.findViewById(R.id.tv_quiz_name);
            mRightRate = (TextView) itemView.findViewById(R.id.tv_right_rate);
            mRightCount = (TextView) itemView.findViewById(R.id.tv_right_count);
        }
    }

    /**
     * Common row parts looked up by id. Every layout used with a subclass needs these ids, because
     * findViewById returns null for a missing one and onBindViewHolder dereferences tvTopLine,
     * layoutDynamic and tvTime.
     */
    public class BaseCourseViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutDynamic,layoutContent;
        public TextView tvTime;
        public TextView tvTopLine,tvTab;

        public BaseCourseViewHolder(View itemView) {
            super(itemView);
            layoutDynamic = (LinearLayout) itemView.findViewById(R.id.activity_dynamic_course);
            layoutContent = (LinearLayout) itemView.findViewById(R.id.layout_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTopLine = (TextView) itemView.findViewById(R.id.tvTopLine);
            tvTab = (TextView) itemView.findViewById(R.id.tv_tab);
        }
    }

    /**
     * 「抢答」弹出框的监听类
     */
    public class OnQuizClickListener implements View.OnClickListener {
        /**
         * The row this listener was created for; with a null bean, onClick does nothing.
         */
        private CourseDynamicBean mData;
        public OnQuizClickListener(CourseDynamicBean data) {
            mData = data;
        }
        @Override
        public void onClick(View v) {
            if (mData != null) {

            }
        }
    }

    /**
     * 倒计时监听
     */
    public class CourseCountdownListener implements CountDownView.countdownListen {

        private CountDownView countView;
        /**
         * Keeps the countdown view so that downFinish can call finishCountdown on it.
         */
        public CourseCountdownListener(CountDownView view){
            this.countView = view;
        }

        @Override
        public void downFinish() {
            // The view is finished first, then the bus event tells subscribers of
            // event_updata_subject to refresh the question list, with an empty payload.
            countView.finishCountdown();

            /**
             * 更新试题列表
             */
            mRxManager.post("event_updata_subject", "");
        }
    }

}
