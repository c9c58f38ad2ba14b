/*
 * PagerAdapter that builds one page view per courseware entry, choosing the view class by
 * sourceType. A type 1 entry becomes a CoursewareSWF only when its format is swf, and a type 3
 * entry becomes a CoursewarePPT only when both pptAddress and fCode are non-empty. Both fall back
 * to another view class otherwise. Every page except CoursewarePPT sends its taps, including
 * scroll-view taps on CoursewareView pages, to the single OnClickListener. destroyItem releases
 * the page through CoursewareView.releaseView before detaching it.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.List;

import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;

public class CoursewareAdapter extends PagerAdapter{

    private Context mContext;
    private List<JWTeacherCourseware.Coursewares> mList;
    private OnClickListener mListener;

    private RxManager mRxManager = new RxManager();
    /**
     * Read each time instantiateItem runs, so changing these public fields affects only pages
     * created afterwards.
     */
    public String pptAddress;
    public String fCode;

    public interface OnClickListener{
        void onClick();
    }

    public CoursewareAdapter(Context ctx, List<JWTeacherCourseware.Coursewares> list, OnClickListener linsener, String pptAddress, String fCode) {
        this.pptAddress = pptAddress;
        this.fCode = fCode;
        this.mContext = ctx;
        this.mList = list;
        this.mListener = linsener;
    }

    @Override
    public int getCount() {
        // mList must not be null; unlike CourseWarePPTAdapter there is no null guard.
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        JWTeacherCourseware.Coursewares item = mList.get(position);

        View view = null;

        // For example, a type 3 entry with an empty fCode becomes a CoursewareImage, a type 1 mp4
        // becomes a CoursewareVideo, and an unlisted type such as 12 becomes a CoursewareText.
        switch (item.sourceType) {
            case 1:
                if(!TextUtils.isEmpty(item.fileFormat) && "swf".equals(item.fileFormat)){
                    view = new CoursewareSWF(mContext, item);
                    break;
                }
                // not swf: falls through to the video view
            case 2:
                view = new CoursewareVideo(mContext, item);
                break;
            case 3:
                if(!TextUtils.isEmpty(pptAddress) && !TextUtils.isEmpty(fCode)){
                    view = new CoursewarePPT(mContext, item, pptAddress, fCode,position);
                    break;
                }
                // no PPT address: falls through to the image view
            case 11:
                view = new CoursewareImage(mContext, item);
                break;
            case 4:
                view = new CoursewareInteraction(mContext, item,position);
                break;
            case 5:
                view = new CoursewareVote(mContext, item,position);
                break;
            case 6:
            case 7:
            case 8:
                view = new CoursewareText(mContext, item);
                break;
            case 9:
                view = new CoursewareSubjective(mContext, item, position);
                break;
            case 10:
                view = new CoursewareLink(mContext, item);
                break;
            default:
                view = new CoursewareText(mContext, item);
                break;
        }

        // CoursewarePPT pages get no click listeners
        if(!(view instanceof CoursewarePPT)){
            // CoursewareView pages also forward taps from their inner scroll view, which the plain
            // view click listener below would not catch.
            if (view instanceof CoursewareView) {
                ((CoursewareView) view).setOnScrollViewClickListener(new CoursewareView.OnScrollViewClickListener() {
                    @Override
                    public void onClick() {
                        if (mListener != null) {
                            mListener.onClick();
                        }
                    }
                });
            }
        }
        // Both listeners go to the same mListener, and its null check runs at tap time, so a null
        // listener just makes taps do nothing.
        if(!(view instanceof CoursewarePPT)){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClick();
                    }
                }
            });
        }

        // The page is attached and returned as its own key, which matches isViewFromObject.
        container.addView(view);
        return view;
    }

    /**
     * Casts the page to CoursewareView to release it before removal, so every view class chosen in
     * instantiateItem has to be a CoursewareView.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((CoursewareView) object).releaseView();
        container.removeView((View) object);
    }
}
