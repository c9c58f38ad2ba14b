/*
 * Grid of group members shown five per row, acting as the view side of a members presenter.
 * showMembers hands a group id to the presenter, which answers through updateMembers; that
 * callback first tells an optional refresh listener, then replaces the adapter's items. Each row
 * shows the student's name, a leader mark when the student leads the group, and a portrait loaded
 * with Glide.
 */
package net.torromex.smartclass.teacher.view.gourpingmember;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.common.recycler.RecyclerAdapter;
import net.torromex.smartclass.teacher.common.view.CircleImageView;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.view.gourpingmember.presenter.GroupingMemberContract;
import net.torromex.smartclass.teacher.view.gourpingmember.presenter.GroupingMemberPresenter;

public class GroupingMemberView extends RecyclerView implements GroupingMemberContract.View {
    private GroupMemberAdapter mAdapter;
    private OnRefreshListener mOnRefreshListener;
    private GroupingMemberPresenter mPresenter;

    public GroupingMemberView(Context context) {
        super(context);
        init();
    }

    public GroupingMemberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupingMemberView(Context context, @Nullable AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        init();
    }

    public void showMembers(int groupId){
        mPresenter.loadMembers(groupId);
    }

    /**
     * Every constructor calls this, so the presenter and adapter exist before showMembers is used.
     */
    private void init() {
        mPresenter = new GroupingMemberPresenter(this);
        mAdapter = new GroupMemberAdapter();
        setLayoutManager(new GridLayoutManager(getContext(),5));
        // Fixed size tells the RecyclerView that item changes do not alter its own size, so it can
        // skip a full layout on updates.
        setHasFixedSize(true);
        setAdapter(mAdapter);
    }

    @Override
    public void updateMembers(List<StudentInfo> members) {
        // The listener runs before the null check, so it may receive null, and it fires before the
        // grid shows the new list.
        if(mOnRefreshListener != null){
            mOnRefreshListener.onRefresh(members);
        }
        if (members != null)
            mAdapter.replace(members);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public interface OnRefreshListener {
        void onRefresh(List<StudentInfo> members);
    }


    /**
     * Uses the member layout resource id as the view type for every item.
     */
    private class GroupMemberAdapter extends RecyclerAdapter<StudentInfo> {
        @Override
        protected int getItemViewType(int position, StudentInfo groupingMember) {
            return R.layout.adapter_group_member_item;
        }

        @Override
        protected RecyclerAdapter.ViewHolder<StudentInfo> onCreateViewHolder(View root, int viewType) {
            return new GroupingMemberView.ViewHolder(root);
        }
    }

    /**
     * Inner so that onBind can reach the enclosing view's context for Glide.
     */
    private class ViewHolder extends RecyclerAdapter.ViewHolder<StudentInfo> {
        private CircleImageView mIvPortrait;
        private TextView mTvName;
        private TextView mTvLeader;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvPortrait = (CircleImageView) itemView.findViewById(R.id.iv_head);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvLeader = (TextView) itemView.findViewById(R.id.tv_gtoup_leader);
        }

        @Override
        protected void onBind(StudentInfo groupingMember) {
            mTvName.setText(groupingMember.studentName);
            mTvLeader.setVisibility(groupingMember.isLead ? VISIBLE : GONE);
            // Portraits are cached on disk in every form and fall back to a default picture if
            // loading fails.
            Glide.with(GroupingMemberView.this.getContext())
                    .load(groupingMember.headImageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.touxiang)
                    .into(mIvPortrait);
        }
    }
}
