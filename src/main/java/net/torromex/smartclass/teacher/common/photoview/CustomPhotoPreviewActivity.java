package net.torromex.smartclass.teacher.common.photoview;

import com.previewlibrary.GPreviewActivity;

import net.torromex.smartclass.teacher.R;

/**
 * Picture preview opened from the courseware and exam grids; closes with the same zoom animation
 * as PhotoViewActivity.
 */
public class CustomPhotoPreviewActivity extends GPreviewActivity {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
}
