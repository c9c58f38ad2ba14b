/*
 * Guide overlay component that points at the interaction control: it inflates a phone or tablet
 * layout whose OK button reports dismissal to the listener, and supplies anchor, fit position and
 * offsets that differ by device type.
 */
package net.torromex.smartclass.teacher.view.gourpingmember.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;

public class InteractionGuide implements Component {

    OnGuideDismissListener onGuideDismissListener;

    /**
     * The listener may be null; the OK button then does nothing.
     */
    public InteractionGuide(OnGuideDismissListener listener) {
        this.onGuideDismissListener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        int res = R.layout.guide_interactive;
        if (TeacherApplication.isTablet()) {
            res = R.layout.guide_interactive_pad;
        }
        // Inflated with no parent, so the root's layout parameters from XML are not applied.
        LinearLayout ll = (LinearLayout) inflater.inflate(res, null);
        ImageButton btn = (ImageButton) ll.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGuideDismissListener != null) {
                    onGuideDismissListener.onDismiss();
                }
            }
        });
        // Consume clicks on the guide background
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return ll;
    }

    @Override
    public int getAnchor() {
        // Tablet and phone layouts are anchored and offset differently; each getter checks
        // isTablet on every call rather than caching it.
        return TeacherApplication.isTablet() ? 3 : 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return TeacherApplication.isTablet() ? -27 : 30;
    }

    @Override
    public int getYOffset() {
        return TeacherApplication.isTablet() ? 0 : -2;
    }
}
