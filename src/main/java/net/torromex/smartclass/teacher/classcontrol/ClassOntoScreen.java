/*
 * Activity for picking one photo and casting it to a screen. It hosts a PhotoPickerFragment grid
 * and forces single selection through the adapter's check listener. The header's done item sends
 * the first selected path through ontoCloudScreen or ontoScreen, depending on the cached login
 * type. A path from the fragment's own callback always goes through ontoScreen. The page closes
 * itself when the inclass_ware_page or event_onto_screen_photo events arrive on mRxManager.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.photopicker.PhotoPickInterface;
import net.torromex.smartclass.teacher.photopicker.entity.Photo;
import net.torromex.smartclass.teacher.photopicker.event.OnItemCheckListener;
import net.torromex.smartclass.teacher.photopicker.fragment.PhotoPickerFragment;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

/**
 * 作用：投屏除去云课堂以外的选择照片页面
 */

public class ClassOntoScreen extends OntoScreenBaseActivity implements PhotoPickInterface {
    private PhotoPickerFragment pickerFragment;
    private TextView menuDoneItem;
    /**
     * Kept at 1 so only one photo is chosen; the check listener below relies on maxCount <= 1 to
     * replace the previous selection.
     */
    private int maxCount = 1;
    private boolean showGif = false;
    private boolean isInClass;
    /**
     * Grid columns: 3 by default, raised to 6 on tablets in onCreate.
     */
    private int columnNumber = 3;
    private ArrayList<String> originalPhotos = null;

    private boolean waittingOnScreen = false;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);

        boolean showCamera = false;
        boolean previewEnabled = false;

        if (TeacherApplication.isTablet()) {
            columnNumber = 6;
        }

        // Defaults to true when the launching intent lacks isInClass; the value is passed to every
        // casting call.
        isInClass = getIntent().getBooleanExtra("isInClass", true);

        setContentView(R.layout.activity_class_onto_screen);

        // Above API 18 the status bar is made translucent and the notification_bar_layout view is
        // shown in the layout.
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.notification_bar_layout).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.view_head2_ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassOntoScreen.this.finish();
            }
        });

        menuDoneItem = (TextView) findViewById(R.id.view_head_toolbar_right_menu);
        menuDoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> selectedPhotos = pickerFragment.getPhotoGridAdapter().getSelectedPhotoPaths();

                // An empty selection only shows a toast; otherwise just the first path is used,
                // which is the whole selection while maxCount is 1.
                if (selectedPhotos.size() == 0) {
                    ToastUtil.showShort(mContext, "投屏,请先选择图片");
                } else {
                    String teacherLoginType = CacheUtils.getInstance().getACache().getAsString("common_teacher_login_type");
                    // The login type is read from the ACache on every tap; only the exact string
                    // teacher_cloud goes to ontoCloudScreen, and anything else, including a
                    // missing value, uses ontoScreen.
                    if ("teacher_cloud".equals(teacherLoginType)) {
                        ontoCloudScreen(selectedPhotos.get(0), false, isInClass);
                    } else {
                        ontoScreen(selectedPhotos.get(0), false, isInClass);
                    }
                }
            }
        });

        originalPhotos = getIntent().getStringArrayListExtra("ORIGINAL_PHOTOS");

        // Looks for a fragment already added under tag, so a recreated activity reuses it instead
        // of adding a second one.
        pickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag("tag");

        if (pickerFragment == null) {
            pickerFragment = PhotoPickerFragment.newInstance(showCamera, showGif, previewEnabled, columnNumber, maxCount, originalPhotos);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, pickerFragment, "tag")
                    .commit();
            // Runs the commit at once rather than later, so the fragment is added before
            // getPhotoGridAdapter is called below.
            getSupportFragmentManager().executePendingTransactions();
        }

        pickerFragment.getPhotoGridAdapter().setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, Photo photo, int selectedItemCount) {
                // Single select: if the tapped photo is not already selected, the current
                // selection is cleared and the grid redrawn, then true lets the check go ahead.
                // Example: with A selected, tapping B empties the list; tapping A again leaves it
                // alone.
                if (maxCount <= 1) {
                    List<String> photos = pickerFragment.getPhotoGridAdapter().getSelectedPhotos();
                    if (!photos.contains(photo.getPath())) {
                        photos.clear();
                        pickerFragment.getPhotoGridAdapter().notifyDataSetChanged();
                    }
                }
                return true;
            }
        });

        pickerFragment.setPhotoBackListen(new PhotoPickerFragment.PhotoBackListen() {
            @Override
            public void photoPath(String path) {
                // Paths from the fragment's callback skip the login-type check and pass true as
                // the second argument, where the done button passes false.
                ontoScreen(path, true, isInClass);
            }
        });

        // Either of these two events closes this picker.
        mRxManager.on("inclass_ware_page", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ClassOntoScreen.this.finish();
            }
        });

        //收到投屏图片，关闭此页面
        mRxManager.on("event_onto_screen_photo", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ClassOntoScreen.this.finish();
            }
        });

        isFinish = true;
    }

    @Override
    public boolean getSelectBack() {
        return false;
    }

    @Override
    public void returnSelect(String path) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While waittingOnScreen is true the back key is swallowed; otherwise it goes to the
            // superclass.
            if (waittingOnScreen) {
                back = true;
            } else {
                back = super.onKeyDown(keyCode, event);
            }
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }
}
