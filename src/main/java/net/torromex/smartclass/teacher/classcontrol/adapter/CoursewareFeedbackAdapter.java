/*
 * Feeds a RecyclerView of courseware pages with feedback badges, choosing one of two row layouts
 * per item from its sourceType. getItemViewType sends sourceType 4 to 10 to the text layout and
 * every other value to the image layout. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it by testing which holder class it received. Both holders look up the
 * same view ids, so the two binding branches run in parallel. A tap on a card goes to the
 * OnClickCoursewareItem callback, while a tap on the badge opens a detail dialog activity.
 * setmDataList swaps the whole list and asks for a full rebind.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.classcontrol.ExamIndoDialogActivity;
import net.torromex.smartclass.teacher.classcontrol.IncomprehensionDialogActivity;
import net.torromex.smartclass.teacher.net.bean.CoursewareBean;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

/**
 * Keeps the caller's list by reference, so changes made to it elsewhere appear only after a notify
 * call such as the one in setmDataList.
 */
public class CoursewareFeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<CoursewareBean> mDataList;
    /**
     * Written only in onCreateViewHolder and overwritten on each call, so it holds whichever row
     * was inflated last rather than any particular row.
     */
    private View mView;

    /**
     * View type codes returned by getItemViewType; 0 is also the value getItemViewType starts from
     * before its switch.
     */
    private static final int ITEM_TYPE_IMG = 0;
    private static final int ITEM_TYPE = 1;

    private OnClickCoursewareItem mOnClickCoursewareItem;
    /**
     * Fresco focus point at the top-left corner (x 0, y 0), shared by every row's image because
     * nothing here changes it.
     */
    private PointF focusPoint = new PointF(0, .0f);

    /**
     * The list may be null; getItemCount then reports zero rows.
     */
    public CoursewareFeedbackAdapter(Context context, List<CoursewareBean> userList, OnClickCoursewareItem onClickCoursewareItem) {
        mContext = context;
        mDataList = userList;
        mOnClickCoursewareItem = onClickCoursewareItem;
    }

    /**
     * Replaces the list and rebinds every row; passing null leaves the view empty.
     */
    public void setmDataList(List<CoursewareBean> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the two codes, but getItemViewType only ever
        // returns those two.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_IMG) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.adapter_courseware_feedback_item_img, parent,
                    false);
            holder = new CoursewareFeedbackImgHolder(mView);
        } else if (viewType == ITEM_TYPE) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.adapter_courseware_feedback_item, parent,
                    false);
            holder = new CoursewareFeedbackHolder(mView);
        }
        return holder;
    }

    /**
     * Receives the bean of the row whose card was tapped.
     */
    public interface OnClickCoursewareItem {
        void OnClickItem(CoursewareBean bean);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listeners created below can capture the bean.
        final CoursewareBean coursewareBean = mDataList.get(position);
        if (holder instanceof CoursewareFeedbackHolder) {
            CoursewareFeedbackHolder viewHolder = (CoursewareFeedbackHolder) holder;
            // Page numbers are 1-based: position 0 shows 1, position 9 shows 10.
            viewHolder.tvPage.setText(position + 1 + "");
            // Each of types 4 to 10 sets the title, the content and the card background, and all
            // but 10 also set a corner icon. Type 4 takes its title from subjectJson, while the
            // others use a fixed bracketed label. Because subjectJson.content is read without a
            // check, these types need a non-null subjectJson.
            if (4 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_xzt);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("【" + coursewareBean.subjectJson.title + "】");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_exam));
            } else if (5 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_tp);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("【投票】");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_vote));
            } else if (6 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_tl);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("【讨论】");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_discuss));
            } else if (7 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_ktzj);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("【课堂总结】");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_summary));
            } else if (8 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_zdy);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("【自定义】");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_custom));
            }else if (9 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_zdy);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("【主观题】");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_discuss));
            } else if (10 == coursewareBean.sourceType) {
                // Type 10 hides the corner icon and uses a drawable background instead of a color.
                viewHolder.ivSoureType.setVisibility(View.GONE);
                viewHolder.tvSubTitle.setText("【超链接】");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_ml));
            }
            // Badge priority: an incomprehension count above zero wins, otherwise a pushed type-4
            // item shows its correct percentage, otherwise the badge is hidden but keeps its
            // space. For example, a pushed type-4 item with a count of 3 shows the count badge,
            // not the percentage.
            if (coursewareBean.incomprehensionCount > 0) {
                viewHolder.btnItem.setText(coursewareBean.incomprehensionCount + "人不理解 >");
                viewHolder.btnItem.setVisibility(View.VISIBLE);
                viewHolder.btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,IncomprehensionDialogActivity.class);
                        // The dialog receives these two ids to identify the page whose
                        // incomprehension list it shows.
                        intent.putExtra("snapshotId",coursewareBean.snapshotId);
                        intent.putExtra("snapshotContentId",coursewareBean.snapshotContentId);
                        mContext.startActivity(intent);
                    }
                });
            }else if(4 == coursewareBean.sourceType&&coursewareBean.isPush) {
                viewHolder.btnItem.setText("正确率" + coursewareBean.correctPercent + "%" + " >");
                viewHolder.btnItem.setVisibility(View.VISIBLE);
                viewHolder.btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // 考试正确率详情
                        Intent intent = new Intent(mContext,ExamIndoDialogActivity.class);
                        // The item's sourceId is passed as the exam id.
                        intent.putExtra("examId",coursewareBean.sourceId);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                viewHolder.btnItem.setVisibility(View.INVISIBLE);
            }
            viewHolder.ivItem.getHierarchy().setActualImageFocusPoint(focusPoint);
            // The card image is a quarter of the current screen width, using integer division: a
            // 1080 px screen gives 270, and 1081 also gives 270.
            viewHolder.ivItem.getLayoutParams().width = ScreenUtil.getCurrentScreenWidth(mContext) * 1 / 4;
            viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback may be null, in which case taps on the card do nothing.
                    if (mOnClickCoursewareItem != null) {
                        mOnClickCoursewareItem.OnClickItem(coursewareBean);
                    }
                }
            });
        }
        if (holder instanceof CoursewareFeedbackImgHolder) {
            CoursewareFeedbackImgHolder viewHolder = (CoursewareFeedbackImgHolder) holder;
            viewHolder.tvPage.setText(position + 1 + "");
            // Image rows never show the icon or texts, so they are cleared on every bind,
            // including when a holder is reused.
            viewHolder.ivSoureType.setVisibility(View.GONE);
            viewHolder.tvSubTitle.setText("");
            viewHolder.tvSubContent.setText("");
            // With an ossPath the image is loaded from it; without one, a bundled resource is
            // chosen below.
            if (!TextUtils.isEmpty(coursewareBean.ossPath)) {
                // Requests a scaled copy at a third of ImageUtil.imageWidth; for example, a width
                // of 1200 appends @400w to the path.
                Uri uri2 = Uri.parse(coursewareBean.ossPath + String.format("@%sw", ImageUtil.imageWidth / 3));
                // Flash 课件显示默认封面
                if (1 == coursewareBean.sourceType && null != coursewareBean.subjectJson
                        && !TextUtils.isEmpty(coursewareBean.subjectJson.content)
                        && coursewareBean.subjectJson.content.endsWith(".swf")) {
                    uri2 = Uri.parse("res:///2130903082");
                }
                viewHolder.ivItem.setImageURI(uri2);
            } else {
                Uri uri;
                // Order of fallback without an ossPath: type 2 first, then any content ending in
                // .swf, then a general default.
                if (2 == coursewareBean.sourceType) {
                    uri = Uri.parse("res:///2130903053");
                } else if (null != coursewareBean.subjectJson && !TextUtils.isEmpty(coursewareBean.subjectJson.content)
                        && coursewareBean.subjectJson.content.endsWith(".swf")) {
                    uri = Uri.parse("res:///2130903082");
                } else {
                    uri = Uri.parse("res:///2130903204");
                }
                viewHolder.ivItem.setImageURI(uri);
            }
            // Same top-left focus and quarter-screen width as the text rows, so both kinds of card
            // line up.
            viewHolder.ivItem.getHierarchy().setActualImageFocusPoint(focusPoint);
            viewHolder.ivItem.getLayoutParams().width = ScreenUtil.getCurrentScreenWidth(mContext) * 1 / 4;
            // Hidden first, then shown only when the count is positive; image rows have no
            // correct-rate badge.
            viewHolder.btnItem.setVisibility(View.INVISIBLE);
            if (coursewareBean.incomprehensionCount > 0) {
                viewHolder.btnItem.setText(coursewareBean.incomprehensionCount + "人不理解 >");
                viewHolder.btnItem.setVisibility(View.VISIBLE);
                viewHolder.btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,IncomprehensionDialogActivity.class);
                        intent.putExtra("snapshotId",coursewareBean.snapshotId);
                        intent.putExtra("snapshotContentId",coursewareBean.snapshotContentId);
                        mContext.startActivity(intent);
                    }
                });
            }
            viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickCoursewareItem != null) {
                        mOnClickCoursewareItem.OnClickItem(coursewareBean);
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // RecyclerView asks only for positions below getItemCount, so a null list is never read
        // here. Types 4 to 10 get the text layout, and all others, including 1 and 2, get the
        // image layout.
        switch (mDataList.get(position).sourceType) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                viewType = ITEM_TYPE;
                break;
            default:
                viewType = ITEM_TYPE_IMG;
                break;
        }
        return viewType;
    }

    /**
     * Has the same fields as CoursewareFeedbackHolder; the two differ only in the layout they
     * wrap, which lets onBindViewHolder tell the row kinds apart by class.
     */
    public class CoursewareFeedbackImgHolder extends RecyclerView.ViewHolder {

        public CardView layoutItem;
        public TextView tvPage;
        public ImageView ivSoureType;
        public TextView tvSubTitle;
        public TextView tvSubContent;
        public SimpleDraweeView ivItem;
        public TextView btnItem;

        public CoursewareFeedbackImgHolder(View view) {
            super(view);
            layoutItem = (CardView) view.findViewById(R.id.layout_item);
            ivItem = (SimpleDraweeView) view.findViewById(R.id.iv_item);
            ivSoureType = (ImageView) view.findViewById(R.id.iv_source_type);
            tvPage = (TextView) view.findViewById(R.id.tv_page);
            tvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title);
            tvSubContent = (TextView) view.findViewById(R.id.tv_sub_content);
            btnItem = (TextView) view.findViewById(R.id.btn_item);
        }
    }

    /**
     * Wraps the text layout; its views are filled by the first branch of onBindViewHolder.
     */
    public class CoursewareFeedbackHolder extends RecyclerView.ViewHolder {

        public CardView layoutItem;
        public TextView tvPage;
        public ImageView ivSoureType;
        public TextView tvSubTitle;
        public TextView tvSubContent;
        public SimpleDraweeView ivItem;
        public TextView btnItem;

        public CoursewareFeedbackHolder(View view) {
            super(view);
            layoutItem = (CardView) view.findViewById(R.id.layout_item);
            ivItem = (SimpleDraweeView) view.findViewById(R.id.iv_item);
            ivSoureType = (ImageView) view.findViewById(R.id.iv_source_type);
            tvPage = (TextView) view.findViewById(R.id.tv_page);
            tvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title);
            tvSubContent = (TextView) view.findViewById(R.id.tv_sub_content);
            btnItem = (TextView) view.findViewById(R.id.btn_item);
        }
    }
}
