/*
 * Shows students in a four-column grid with their sign-in state. A signed-in student's name is
 * drawn in the default colour with the selected icon, and anyone else gets the faded colour and
 * the normal icon. setData always keeps the list in mData and pushes it into the adapter when one
 * exists, and initView replays mData once the RecyclerView is built, so data can be handed over
 * before or after the view exists. The adapter is created in onAttach and dropped, together with
 * the RecyclerView, in onDetach.
 */
package net.torromex.smartclass.teacher.classcontrol.frags.member;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.common.recycler.RecyclerAdapter;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;

public class SignMemberFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private SignMemberAdapter mAdapter;
    private ArrayList<StudentInfo> mData;

    public static SignMemberFragment newInstance() {
        SignMemberFragment fragment = new SignMemberFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAdapter = new SignMemberAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_member, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRecyclerView = null;
        mAdapter = null;
    }

    /**
     * Before onAttach or after onDetach mAdapter is null, so only mData is updated. Between
     * onAttach and onCreateView the adapter is filled now and then filled again with the same list
     * by initView.
     */
    public void setData(ArrayList<StudentInfo> data) {
        if (mAdapter != null) {
            mAdapter.replace(data);
        }
        mData = data;
    }

    private void initView(View root) {
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Four students per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        // Replays a list given to setData before the view existed, for example one set before
        // onAttach when there was no adapter to receive it.
        if (mData != null) {
            mAdapter.replace(mData);
        }
    }

    /**
     * Every row uses the same layout, and its resource id doubles as the view type that is passed
     * to onCreateViewHolder.
     */
    private class SignMemberAdapter extends RecyclerAdapter<StudentInfo> {

        @Override
        protected int getItemViewType(int position, StudentInfo studentInfo) {
            return R.layout.adapter_rollcall_item;
        }

        @Override
        protected RecyclerAdapter.ViewHolder<StudentInfo> onCreateViewHolder(View root, int viewType) {
            return new SignMemberFragment.ViewHolder(root);
        }
    }

    /**
     * Declared as an inner class so that onBind can reach the fragment's getResources for the text
     * colours.
     */
    private class ViewHolder extends RecyclerAdapter.ViewHolder<StudentInfo> {
        private ImageView headImage;
        private TextView userName;

        public ViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.iv_head);
            userName = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        protected void onBind(StudentInfo studentInfo) {
            userName.setText(studentInfo.studentName);
            // Both branches set the colour and the icon, because a recycled holder would otherwise
            // keep whatever the previous student left there.
            if (studentInfo.signStatus) {
                userName.setTextColor(getResources().getColor(R.color.text_default));
                headImage.setImageResource(R.mipmap.ic_user_sel);
            } else {
                userName.setTextColor(getResources().getColor(R.color.text_default_30));
                headImage.setImageResource(R.mipmap.ic_user_nor);
            }
        }
    }
}
