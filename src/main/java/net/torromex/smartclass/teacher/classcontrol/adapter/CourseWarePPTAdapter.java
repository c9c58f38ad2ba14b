/*
 * RecyclerView adapter that shows one fixed-size card per CoursewareBean. getItemViewType sends
 * sourceType 4 to 10 to the text layout and every other type to the image layout.
 * onCreateViewHolder inflates the chosen layout and forces it to the vW by vH size from the
 * constructor. onBindViewHolder tells the two layouts apart by holder class. It fills the page
 * number, then either a type icon with label and body text or a thumbnail with a fallback
 * placeholder. It also sets a feedback button that opens IncomprehensionDialogActivity or
 * ExamIndoDialogActivity, and sends card taps to the OnClickCoursewareItem callback. setmDataList
 * swaps the backing list and redraws every card.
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

public class CourseWarePPTAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants: getItemViewType returns one of these and onCreateViewHolder branches on
     * them.
     */
    private static final int ITEM_TYPE_IMG = 0;
    private static final int ITEM_TYPE = 1;

    private Context mContext;
    private List<CoursewareBean> mDataList;
    /**
     * Reassigned on every inflate in onCreateViewHolder, so it only ever refers to the most
     * recently created item view.
     */
    private View mView;
    /**
     * Fresco focus point in fractions of the image size; (0,0) anchors the top-left corner when an
     * image is focus-cropped, and both holder types apply it on every bind.
     */
    private PointF focusPoint = new PointF(0, 0);
    // Item width
    private int vW = 0;
    // Item height
    private int vH = 0;

    /**
     * Receives the bound bean when a card body is tapped; the adapter skips the call when no
     * listener was given.
     */
    public interface OnClickCoursewareItem {
        void OnClickItem(CoursewareBean item);
    }

    private OnClickCoursewareItem mOnClickCoursewareItem;


    /**
     * disW and disH become every card's layout width and height in pixels; the list is stored as
     * given and may be null, which getItemCount treats as empty.
     */
    public CourseWarePPTAdapter(Context context, int disW, int disH, List<CoursewareBean> userList, OnClickCoursewareItem onClickCoursewareItem) {
        mContext = context;
        mDataList = userList;
        mOnClickCoursewareItem = onClickCoursewareItem;
        vW = disW;
        vH = disH;
    }

    /**
     * Replaces the backing list and redraws all items at once; passing null leaves the adapter
     * showing no cards.
     */
    public void setmDataList(List<CoursewareBean> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a viewType other than the two constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;

        if (viewType == ITEM_TYPE_IMG) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.adapter_courseware_ppt_item_img, parent, false);
            // The inflated view carries the parent's LayoutParams type, so overwriting width and
            // height here fixes each card's size whatever the layout XML declares.
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            layoutParams.width = vW;
            layoutParams.height = vH;

            holder = new CoursewareFeedbackImgHolder(mView);
        } else if (viewType == ITEM_TYPE) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.adapter_courseware_ppt_item, parent, false);
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            layoutParams.width = vW;
            layoutParams.height = vH;

            holder = new CoursewareFeedbackHolder(mView);
        }

        return holder;
    }


    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The adapter position indexes mDataList directly, so position 0 becomes page 1 below.
        final CoursewareBean coursewareBean = mDataList.get(position);

        if (holder instanceof CoursewareFeedbackHolder) {
            final CoursewareFeedbackHolder viewHolder = (CoursewareFeedbackHolder) holder;
            // Page number, starting at 1
            viewHolder.tvPage.setText((position+1) + "");

            // Holders are recycled, so each branch sets the icon's visibility, both texts and the
            // background itself rather than relying on earlier state; type 4 shows
            // subjectJson.title between two fixed escaped characters, while types 5 to 10 use
            // fixed escaped labels.
            if (4 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_xzt);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("\u3010" + coursewareBean.subjectJson.title + "\u3011");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_exam));
            } else if (5 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_tp);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("\u3010\u6295\u7968\u3011");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_vote));
            } else if (6 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_tl);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("\u3010\u8ba8\u8bba\u3011");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_discuss));
            } else if (7 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_ktzj);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("\u3010\u8bfe\u5802\u603b\u7ed3\u3011");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_summary));
            } else if (8 == coursewareBean.sourceType) {
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_zdy);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("\u3010\u81ea\u5b9a\u4e49\u3011");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_custom));
            } else if (9 == coursewareBean.sourceType) {
                // Type 9 reuses the icon of type 8 and the background color of type 6.
                viewHolder.ivSoureType.setImageResource(R.mipmap.ic_zdy);
                viewHolder.ivSoureType.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitle.setText("\u3010\u4e3b\u89c2\u9898\u3011");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_color_discuss));
            } else if (10 == coursewareBean.sourceType) {
                // Type 10 hides the type icon and uses a drawable background instead of a flat
                // color.
                viewHolder.ivSoureType.setVisibility(View.GONE);
                viewHolder.tvSubTitle.setText("\u3010\u8d85\u94fe\u63a5\u3011");
                viewHolder.tvSubContent.setText(coursewareBean.subjectJson.content);
                viewHolder.ivItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_ml));
            }


            // Button priority: a positive incomprehension count always wins; otherwise only a
            // pushed type 4 item shows its correct rate. For example, a count of 3 shows "3"
            // before the fixed label, and a count of 0 on a pushed exam with correctPercent 75
            // shows "75% >" after a fixed prefix.
            if (coursewareBean.incomprehensionCount > 0) {
                viewHolder.btnItem.setText(coursewareBean.incomprehensionCount + "\u4eba\u4e0d\u7406\u89e3 >");
                viewHolder.btnItem.setVisibility(View.VISIBLE);
                viewHolder.btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The snapshot id and snapshot content id together tell the dialog which
                        // slide's incomprehension list to show.
                        Intent intent = new Intent(mContext, IncomprehensionDialogActivity.class);
                        intent.putExtra("snapshotId", coursewareBean.snapshotId);
                        intent.putExtra("snapshotContentId", coursewareBean.snapshotContentId);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                if (4 == coursewareBean.sourceType) {
                    if (coursewareBean.isPush) {
                        viewHolder.btnItem.setText("\u6b63\u786e\u7387" + coursewareBean.correctPercent + "% >");
                        viewHolder.btnItem.setVisibility(View.VISIBLE);
                        viewHolder.btnItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, ExamIndoDialogActivity.class);
                                // The item's sourceId is passed on as the exam id for the exam
                                // dialog.
                                intent.putExtra("examId", coursewareBean.sourceId);
                                mContext.startActivity(intent);
                            }
                        });
                    } else {
                        // INVISIBLE keeps the button's space in the layout, unlike GONE, so cards
                        // with and without feedback keep the same arrangement.
                        viewHolder.btnItem.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.btnItem.setVisibility(View.INVISIBLE);
                }
            }

            // The focus point is applied on every bind, not only once at creation.
            viewHolder.ivItem.getHierarchy().setActualImageFocusPoint(focusPoint);
            // Listeners are set on every bind so the anonymous class captures the bean now at this
            // position, not the one a recycled holder showed before.
            viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickCoursewareItem != null) {
                        mOnClickCoursewareItem.OnClickItem(coursewareBean);
                    }
                }
            });
        }
        // The image layout shows no type icon or text, so both text fields are cleared and the
        // icon hidden on each bind.
        if (holder instanceof CoursewareFeedbackImgHolder) {
            final CoursewareFeedbackImgHolder viewHolder = (CoursewareFeedbackImgHolder) holder;
            // Page number, starting at 1
            viewHolder.tvPage.setText((position+1) + "");
            viewHolder.ivSoureType.setVisibility(View.GONE);
            viewHolder.tvSubTitle.setText("");
            viewHolder.tvSubContent.setText("");

            // A remote path wins over the bundled placeholders, except for an swf item of type 1.
            if (!TextUtils.isEmpty(coursewareBean.ossPath)) {
                Uri uri = null;
                // Thumbnail scaled to a third of the image width
                uri = Uri.parse(coursewareBean.ossPath + String.format("@%sw", (ImageUtil.imageWidth / 3)));

                // A type 1 item whose content ends in ".swf" gets the bundled swf icon instead of
                // the remote thumbnail; the null and empty checks keep endsWith from running on a
                // missing value.
                if (1 == coursewareBean.sourceType) {
                    if (coursewareBean.subjectJson != null
                            && !TextUtils.isEmpty(coursewareBean.subjectJson.content)
                            && coursewareBean.subjectJson.content.endsWith(".swf")) {
                        uri = Uri.parse("res:///" + R.mipmap.ic_swf_default);
                    }
                }
                viewHolder.ivItem.setImageURI(uri);
            } else {
                // No remote image: fall back to a bundled placeholder
                Uri uri = null;
                // Without a remote path, type 2 gets the image placeholder, any swf content gets
                // the swf icon, and everything else gets the ppt placeholder.
                if (2 == coursewareBean.sourceType) {
                    uri = Uri.parse("res:///" + R.mipmap.ic_image_default);
                } else {
                    if (coursewareBean.subjectJson!= null && !TextUtils.isEmpty(coursewareBean.subjectJson.content)
                            && coursewareBean.subjectJson.content.endsWith(".swf")) {
                        uri = Uri.parse("res:///" + R.mipmap.ic_swf_default);
                    } else {
                        uri = Uri.parse("res:///" + R.mipmap.ic_ppt_default);
                    }
                }
                viewHolder.ivItem.setImageURI(uri);
            }

            viewHolder.ivItem.getHierarchy().setActualImageFocusPoint(focusPoint);

            // Hidden first because a recycled holder may still show the previous bean's button;
            // image cards never show the correct rate, only an incomprehension count.
            viewHolder.btnItem.setVisibility(View.INVISIBLE);
            if (coursewareBean.incomprehensionCount > 0) {
                viewHolder.btnItem.setText(coursewareBean.incomprehensionCount + "\u4eba\u4e0d\u7406\u89e3 >");
                viewHolder.btnItem.setVisibility(View.VISIBLE);
                viewHolder.btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, IncomprehensionDialogActivity.class);
                        intent.putExtra("snapshotId", coursewareBean.snapshotId);
                        intent.putExtra("snapshotContentId", coursewareBean.snapshotContentId);
                        mContext.startActivity(intent);
                    }
                });
            }
            // Same card-tap forwarding as the text layout, re-bound for the current bean.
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

    // Source types 4-10 use the text layout, all others the image layout
    @Override
    public int getItemViewType(int position) {
        // For example, sourceType 3 or 11 falls to the default and gets ITEM_TYPE_IMG, while 7
        // gets ITEM_TYPE; the list is non-null here because getItemCount returns 0 for a null
        // list.
        switch (mDataList.get(position).sourceType) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return ITEM_TYPE;
            default:
                return ITEM_TYPE_IMG;
        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so RecyclerView never calls the binding methods.
        return mDataList != null ? mDataList.size() : 0;
    }

    /**
     * Both holder classes bind the same view ids; only their class tells onBindViewHolder which
     * layout a holder came from.
     */
    public class CoursewareFeedbackImgHolder extends RecyclerView.ViewHolder {

        public CardView layoutItem;
        public SimpleDraweeView ivItem;
        public ImageView ivSoureType;
        public TextView tvPage;
        public TextView tvSubTitle;
        public TextView tvSubContent;
        public TextView btnItem;

        public CoursewareFeedbackImgHolder(View itemView) {
            super(itemView);
            layoutItem = (CardView) itemView.findViewById(R.id.layout_item);
            ivItem = (SimpleDraweeView) itemView.findViewById(R.id.iv_item);
            ivSoureType = (ImageView) itemView.findViewById(R.id.iv_source_type);
            tvPage = (TextView) itemView.findViewById(R.id.tv_page);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            tvSubContent = (TextView) itemView.findViewById(R.id.tv_sub_content);
            btnItem = (TextView) itemView.findViewById(R.id.btn_item);
        }
    }

    /**
     * Holder for the text layout used by sourceType 4 to 10; the fields match the image holder one
     * for one.
     */
    public class CoursewareFeedbackHolder extends RecyclerView.ViewHolder {

        public CardView layoutItem;
        public SimpleDraweeView ivItem;
        public ImageView ivSoureType;
        public TextView tvPage;
        public TextView tvSubTitle;
        public TextView tvSubContent;
        public TextView btnItem;

        public CoursewareFeedbackHolder(View itemView) {
            super(itemView);
            layoutItem = (CardView) itemView.findViewById(R.id.layout_item);
            ivItem = (SimpleDraweeView) itemView.findViewById(R.id.iv_item);
            ivSoureType = (ImageView) itemView.findViewById(R.id.iv_source_type);
            tvPage = (TextView) itemView.findViewById(R.id.tv_page);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            tvSubContent = (TextView) itemView.findViewById(R.id.tv_sub_content);
            btnItem = (TextView) itemView.findViewById(R.id.btn_item);
        }
    }
}
