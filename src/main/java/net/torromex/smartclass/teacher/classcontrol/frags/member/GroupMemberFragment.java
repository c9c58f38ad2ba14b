/*
 * Shows the members of one group in a GroupingMemberView and toggles an empty-state layout from
 * the list the view reports after each load. The group index is passed in through newInstance,
 * read in onAttach, and reused both when the view is first built in onCreateView and whenever an
 * "event_assign_group" event arrives. That event comes through an RxManager subscription opened in
 * onAttach and cleared in onDetach.
 */
package net.torromex.smartclass.teacher.classcontrol.frags.member;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.view.gourpingmember.GroupingMemberView;

import rx.functions.Action1;

public class GroupMemberFragment extends Fragment {
    private GroupingMemberView mMemberView;
    private RxManager mRxManager;
    private int mGroupIndex;
    private RelativeLayout mRlEmpty;

    /**
     * The index is stored under "param", the same key initArgs reads back, so the two must stay in
     * step.
     */
    public static GroupMemberFragment newInstance(int param) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        Bundle args = new Bundle();
        args.putInt("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reading the index here, before onCreateView, means init already has the right group when
        // it first calls showMembers.
        initArgs(getArguments());
        mRxManager = new RxManager();
        mRxManager.on("event_assign_group", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // mMemberView is only set in init, so an assign event that arrives before the view
                // is built is ignored rather than failing.
                if (mMemberView != null) {
                    mMemberView.showMembers(mGroupIndex);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mRxManager != null) {
            mRxManager.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_member, container, false);
        init(view);
        return view;
    }

    private void init(View root) {
        mRlEmpty = (RelativeLayout) root.findViewById(R.id.rl_empty);
        mMemberView = (GroupingMemberView) root.findViewById(R.id.recycler_view);
        mMemberView.setOnRefreshListener(new GroupingMemberView.OnRefreshListener() {
            @Override
            public void onRefresh(List<StudentInfo> studentInfos) {
                // A null or empty list shows the empty layout, and any list with at least one
                // student hides it.
                if (studentInfos != null && studentInfos.size() > 0) {
                    mRlEmpty.setVisibility(View.GONE);
                } else {
                    mRlEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
        mMemberView.showMembers(mGroupIndex);
    }

    private void initArgs(Bundle bundle) {
        if (bundle != null) {
            // With no arguments the index keeps its default of 0.
            mGroupIndex = bundle.getInt("param");
        }
    }
}
