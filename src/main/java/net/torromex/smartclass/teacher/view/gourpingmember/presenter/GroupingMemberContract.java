/*
 * Pairs a group-member view with its presenter: the presenter loads members for a group id and
 * hands the list to updateMembers.
 */
package net.torromex.smartclass.teacher.view.gourpingmember.presenter;

import android.content.Context;

import java.util.List;

import net.torromex.smartclass.teacher.net.bean.StudentInfo;

public interface GroupingMemberContract {

    interface View {
        Context getContext();

        void updateMembers(List<StudentInfo> tmpmember);
    }

    interface Presenter {
        void loadMembers(int id);
    }
}
