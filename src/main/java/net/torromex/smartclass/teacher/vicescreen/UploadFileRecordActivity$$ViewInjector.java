/*
 * Binds the views of UploadFileRecordActivity from its layout and clears them again. inject looks
 * up each view by resource ID in the given source, casts it to the declared type of the matching
 * activity field and assigns it. reset sets the same twelve fields back to null, so both methods
 * must stay in step with the activity's @InjectView fields.
 */
package net.torromex.smartclass.teacher.vicescreen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.view.gourpingmember.GroupingMemberView;

public class UploadFileRecordActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.vicescreen.UploadFileRecordActivity> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call fails when the ID is absent from source, and the quoted text names
   * the field in that failure. castView converts the plain View to the field's declared type, so a
   * layout whose view type differs from the field breaks here rather than later.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.rootView, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.layout_content, "field 'layoutContent'");
    target.layoutContent = finder.castView(view, R.id.layout_content, "field 'layoutContent'");
    view = finder.findRequiredView(source, R.id.view_head2_ll_return, "field 'backLayout'");
    target.backLayout = finder.castView(view, R.id.view_head2_ll_return, "field 'backLayout'");
    view = finder.findRequiredView(source, R.id.tv_sub_screen_name, "field 'tvSubScreenName'");
    target.tvSubScreenName = finder.castView(view, R.id.tv_sub_screen_name, "field 'tvSubScreenName'");
    view = finder.findRequiredView(source, R.id.tv_group_name, "field 'tvGroupName'");
    target.tvGroupName = finder.castView(view, R.id.tv_group_name, "field 'tvGroupName'");
    view = finder.findRequiredView(source, R.id.tv_upload, "field 'tvUpload'");
    target.tvUpload = finder.castView(view, R.id.tv_upload, "field 'tvUpload'");
    view = finder.findRequiredView(source, R.id.rl_group_name, "field 'rLayoutGroupName'");
    target.rLayoutGroupName = finder.castView(view, R.id.rl_group_name, "field 'rLayoutGroupName'");
    view = finder.findRequiredView(source, R.id.mFrameLayoutContainer, "field 'termFrameLayoutContainer'");
    target.termFrameLayoutContainer = finder.castView(view, R.id.mFrameLayoutContainer, "field 'termFrameLayoutContainer'");
    view = finder.findRequiredView(source, R.id.layout_group, "field 'rLayoutGroup'");
    target.rLayoutGroup = finder.castView(view, R.id.layout_group, "field 'rLayoutGroup'");
    // Two similar IDs are used: recycler_view feeds the GroupingMemberView member panel, while
    // recyclerView in the next pair feeds the plain RecyclerView that the activity fills with
    // upload records.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mGroupingMemberView'");
    target.mGroupingMemberView = finder.castView(view, R.id.recycler_view, "field 'mGroupingMemberView'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
  }

  /**
   * Runs through ButterKnife.reset in the activity's onDestroy. Dropping each reference lets the
   * views go with the destroyed activity, and any later use of these fields sees null.
   */
  @Override public void reset(T target) {
    target.rootView = null;
    target.layoutContent = null;
    target.backLayout = null;
    target.tvSubScreenName = null;
    target.tvGroupName = null;
    target.tvUpload = null;
    target.rLayoutGroupName = null;
    target.termFrameLayoutContainer = null;
    target.rLayoutGroup = null;
    target.mGroupingMemberView = null;
    target.recyclerView = null;
    target.tvTip = null;
  }
}
