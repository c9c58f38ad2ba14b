/*
 * Guide overlay component for the scan control, built like the interaction guide: a phone or
 * tablet layout whose OK button tells the listener to dismiss, plus placement values. It shares
 * the same anchor and fit position but has its own x offsets, and its y offset is zero on both
 * device types.
 */
package net.torromex.smartclass.teacher.view.gourpingmember.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;

public class ScanGuide implements Component {

    OnGuideDismissListener onGuideDismissListener;

    public ScanGuide(OnGuideDismissListener listener) {
        this.onGuideDismissListener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        int res = R.layout.guide_scan;
        if (TeacherApplication.isTablet()) {
            res = R.layout.guide_scan_pad;
        }
        // With no parent given, the root's layout parameters from XML are dropped.
        LinearLayout ll = (LinearLayout) inflater.inflate(res, null);
        ImageButton btn = (ImageButton) ll.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the OK button without effect.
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
        return TeacherApplication.isTablet() ? 3 : 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return TeacherApplication.isTablet() ? -25 : 9;
    }

    @Override
    public int getYOffset() {
        return 0;
    }
}
