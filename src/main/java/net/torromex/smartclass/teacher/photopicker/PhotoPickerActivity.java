/*
 * Reads the builder's extras, hosts a PhotoPickerFragment and wires three ways out: the return
 * button closes without a result, the confirm button returns the adapter's selection, and, if
 * asked, the fragment's camera callback returns its one photo directly. Each of them ends in
 * returnPhotos or finish, so the caller gets RESULT_OK with a list of paths or no result at all.
 */
package net.torromex.smartclass.teacher.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.photopicker.entity.Photo;
import net.torromex.smartclass.teacher.photopicker.event.OnItemCheckListener;
import net.torromex.smartclass.teacher.photopicker.fragment.PhotoPickerFragment;

/**
 * The screen PhotoPicker starts: the photo grid with a camera tile, and a confirm button that
 * returns the checked paths. With a count of one, checking a photo replaces the previous one.
 */
public class PhotoPickerActivity extends AppCompatActivity {

    private PhotoPickerFragment pickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity_photo_picker);
        Intent intent = getIntent();
        // Nine photos may be checked when the builder set no count.
        final int maxCount = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);

        findViewById(R.id.view_head2_ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView menuDone = (TextView) findViewById(R.id.view_head_toolbar_right_menu);
        if (intent.getStringExtra(PhotoPicker.EXTRA_RIGHT_MENU_TEXT) != null) {
            menuDone.setText(intent.getStringExtra(PhotoPicker.EXTRA_RIGHT_MENU_TEXT));
        }
        menuDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> photos = pickerFragment.getPhotoGridAdapter().getSelectedPhotoPaths();
                // An empty selection shows a short notice and keeps the screen open instead of
                // returning nothing.
                if (photos.isEmpty()) {
                    Toast.makeText(PhotoPickerActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
                } else {
                    returnPhotos(photos);
                }
            }
        });

        // After a configuration change the fragment manager restores the fragment under this tag;
        // looking it up first keeps a second copy from being added.
        pickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag("tag");
        if (pickerFragment == null) {
            pickerFragment = PhotoPickerFragment.newInstance(true, false,
                    intent.getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, true), 3, maxCount, null);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, pickerFragment, "tag").commit();
            // Runs the commit now so the fragment is added before its adapter is used just below.
            getSupportFragmentManager().executePendingTransactions();
        }
        // Set on every creation, including a restored one, since a listener object does not
        // survive recreation.
        pickerFragment.getPhotoGridAdapter().setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, Photo photo, int selectedItemCount) {
                // Single choice: checking a new photo empties the live selection before the
                // adapter toggles. For example, with A checked, tapping B clears the list and the
                // adapter then adds B; tapping A again leaves the list alone and the toggle
                // unchecks it.
                if (maxCount <= 1) {
                    List<String> photos = pickerFragment.getPhotoGridAdapter().getSelectedPhotos();
                    if (!photos.contains(photo.getPath())) {
                        photos.clear();
                        pickerFragment.getPhotoGridAdapter().notifyDataSetChanged();
                    }
                }
                // Never vetoes, so the adapter's own limit check still applies.
                return true;
            }
        });
        if (intent.getBooleanExtra(PhotoPicker.EXTRA_FROM_CAMERA_BACK, false)) {
            pickerFragment.setPhotoBackListen(new PhotoPickerFragment.PhotoBackListen() {
                @Override
                public void photoPath(String path) {
                    ArrayList<String> photos = new ArrayList<>();
                    photos.add(path);
                    returnPhotos(photos);
                }
            });
        }
    }

    private void returnPhotos(ArrayList<String> photos) {
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
        setResult(RESULT_OK, data);
        finish();
    }
}
