/*
 * Takes a group's student list from GroupHelper's group list by index and passes it to the view.
 * Any failure in the lookup, such as an out-of-range id or a null link, is printed, and
 * updateMembers then receives null.
 */
package net.torromex.smartclass.teacher.view.gourpingmember.presenter;

import java.util.List;

import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.utils.GroupHelper;

public class GroupingMemberPresenter implements GroupingMemberContract.Presenter {

    private GroupingMemberContract.View mView;

    public GroupingMemberPresenter(GroupingMemberContract.View view) {
        mView = view;
    }

    @Override
    public void loadMembers(int id) {
        List<StudentInfo> tmpmember = null;
        try {
            tmpmember = GroupHelper.getGroupListInfo().group.get(id).list;
        }catch (Exception e){
            e.printStackTrace();
        }
        mView.updateMembers(tmpmember);
    }
}
