package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.common.bean.UserViewInfo;
import net.torromex.smartclass.teacher.common.recycler.RecyclerAdapter;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the courseware page views: each subclass inflates its page layout into this view.
 * Events and requests of a page are released together in releaseView.
 */
public abstract class CoursewareView extends RelativeLayout {

    protected RxManager mRxManager = new RxManager();
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    protected OnScrollViewClickListener mSvListener;
    private TextView mTypeView;

    /**
     * Loads the images of the nine-grid views of a page.
     */
    protected NineGridImageViewAdapter<UserViewInfo> nineGridImageViewAdapter = new NineGridImageViewAdapter<UserViewInfo>() {
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, UserViewInfo info) {
            Glide.with(context)
                    .load(info.getUrl())
                    .error(R.mipmap.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    };

    public CoursewareView(Context context) {
        super(context);
    }

    public interface OnScrollViewClickListener {
        void onClick();
    }

    public void setOnScrollViewClickListener(OnScrollViewClickListener listener) {
        mSvListener = listener;
    }

    /**
     * Stops the page's Rx events and requests. Subclasses free their views first, then call this.
     */
    public void releaseView() {
        mRxManager.clear();
        mCompositeSubscription.unsubscribe();
    }

    /**
     * Shows the kind of the courseware (e.g. "视频", "投票-单选") as a label at the top left of the
     * page.
     */
    protected void setType(String type) {
        if (mTypeView == null) {
            mTypeView = new TextView(getContext());
            mTypeView.setTextColor(getResources().getColor(R.color.text_tag));
            mTypeView.setTextSize(14);
            int margin = ScreenUtil.dip2px(getContext(), 10);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            addView(mTypeView, params);
        }
        mTypeView.setText(type);
    }

    protected void setViewMarginLayoutParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    protected void setViewPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Stores the on-screen bounds of each grid image in its item, so the preview can zoom out of
     * the tapped thumbnail.
     */
    protected void computeBoundsBackward(List<UserViewInfo> list, NineGridImageView<UserViewInfo> gridView) {
        for (int i = 0; i < gridView.getChildCount() && i < list.size(); i++) {
            Rect bounds = new Rect();
            gridView.getChildAt(i).getGlobalVisibleRect(bounds);
            list.get(i).setBounds(bounds);
        }
    }

    /**
     * List of a question's rows (the stem and its options), each with its images.
     */
    protected abstract class QuestionAdapter extends RecyclerAdapter<JWTeacherCoursewareInfo.SourceInfo> {
        @Override
        protected int getItemViewType(int position, JWTeacherCoursewareInfo.SourceInfo sourceInfo) {
            return R.layout.courseware_question_item;
        }
    }

    protected abstract class VHolder extends RecyclerAdapter.ViewHolder<JWTeacherCoursewareInfo.SourceInfo> {
        protected TextView tvQuestion;
        protected NineGridImageView<UserViewInfo> nglContent;

        public VHolder(View itemView) {
            super(itemView);
            tvQuestion = (TextView) itemView.findViewById(R.id.tv_question);
            nglContent = (NineGridImageView<UserViewInfo>) itemView.findViewById(R.id.ngl_content);
            nglContent.setAdapter(nineGridImageViewAdapter);
        }
    }
}
