package net.torromex.smartclass.teacher.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the photo picker for a result: onActivityResult gets REQUEST_CODE and, under
 * KEY_SELECTED_PHOTOS, the chosen paths.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_RIGHT_MENU_TEXT = "RIGHT_MENU_TEXT";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    static final String EXTRA_FROM_CAMERA_BACK = "FROM_CAMERA_BACK";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Bundle options = new Bundle();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            options.putInt(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        /** The text of the confirm button. */
        public PhotoPickerBuilder setRightMenuText(String text) {
            options.putString(EXTRA_RIGHT_MENU_TEXT, text);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            options.putBoolean(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        /** A photo taken with the picker's camera is returned at once as the result. */
        public PhotoPickerBuilder setFromCameraBack(boolean fromCameraBack) {
            options.putBoolean(EXTRA_FROM_CAMERA_BACK, fromCameraBack);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtras(options);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
