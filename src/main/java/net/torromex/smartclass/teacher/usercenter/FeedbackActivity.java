/*
 * Collects a feedback message, an optional contact and at most one image, then sends them to the
 * server. onCreate binds the views and then runs findView, registerEvents and initViewData in that
 * order. An InputFilter and a TextWatcher on the message field keep it to 200 characters with no
 * emoji and keep the remaining-count label current. The local image path lives in imgUrl: it is
 * set from the launching intent or from the photo picker result, and the delete button clears it.
 * saveFeedback reads imgUrl to decide whether to upload the file before posting the advice, and
 * ShakeService is stopped while this screen lives and started again in onDestroy.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamenix.info.libraryapi.net.bean.CommonFileInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.common.dialog.EditDialog;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.photopicker.PhotoPicker;
import net.torromex.smartclass.teacher.screenshot.ShakeService;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.img.AsyncImageLoader;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.back)
    View back;
    @InjectView(R.id.submit)
    View submit;
    @InjectView(R.id.savenotes_edittext)
    EditText notesEditText;
    @InjectView(R.id.et_contact)
    EditText contactEditText;
    @InjectView(R.id.image_btn)
    ImageView image_btn;
    @InjectView(R.id.select_btn)
    View select_btn;
    @InjectView(R.id.delete_btn)
    View delete_btn;
    /**
     * Square bound, in pixels, for decoding the image passed in by intent; findView overwrites the
     * 500 default with 200 dp converted to pixels, and being static the converted value stays set
     * for later instances too.
     */
    public static int noteImgW = 500;
    @InjectView(R.id.tv_max_num)
    TextView tv_max_num;
    /**
     * Message length limit enforced by the input filter and used for the remaining-count label.
     */
    private final int MAX_LEN = 200;
    private Bitmap noteImg;
    /**
     * Values sent by saveFeedback; mImageUrl holds the file name returned by the upload, not the
     * local path.
     */
    public String mContent, mImageUrl, mContact;

    /**
     * 图片路径
     */
    private String imgUrl = "";
    /**
     * Copied from the "empty" intent extra; when true no image is passed in and the image view is
     * hidden.
     */
    private boolean empty = false;
    @InjectView(R.id.scrollView)
    ScrollView scrollView;
    @InjectView(R.id.bottom_layout)
    RelativeLayout layoutBottom;
    @InjectView(R.id.layout_content)
    LinearLayout layoutContent;

    public FeedbackActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views are bound and mContext is set before super.onCreate, so the bound fields are
        // non-null by the time the base class and the init methods below run.
        setContentView(R.layout.activity_feedback);
        ButterKnife.inject(this);
        mContext = this;
        super.onCreate(savedInstanceState);
        findView();
        initView();

        registerEvents();
        initViewData();

    }

    private Context mContext;

    public void findView() {
        // Converts 200 dp to pixels, e.g. 400 px at a density of 2, then sets the label to the
        // full 200 before any typing.
        noteImgW = ScreenUtil.dip2px(FeedbackActivity.this, 200.0F);
        setCanputText(MAX_LEN);
        // The filter runs before text is committed and may truncate or reject it; the watcher runs
        // afterwards and only refreshes the count label.
        notesEditText.setFilters(new InputFilter[]{filter});
        notesEditText.addTextChangedListener(mTextWatcher);
        notesEditText.requestFocus();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        private String notesString = "";

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            notesString = editable.toString();
            // Remaining count is the limit minus the current length, e.g. 37 characters leave 163;
            // setCanputText clamps a negative result to 0.
            if (!TextUtils.isEmpty(notesString)) {
                setCanputText(MAX_LEN - notesString.length());
            } else {
                setCanputText(MAX_LEN);
            }
        }
    };

    public void initView() {
    }

    public void registerEvents() {
        select_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        image_btn.setOnClickListener(this);

        // Stopped here and started again in onDestroy, so the shake service does not run while
        // feedback is being written.
        removeShakeService();
    }

    public void initViewData() {
        delete_btn.setVisibility(View.GONE);
        // A missing "empty" extra counts as false, so the "imgUrl" path is decoded; imgUrl keeps
        // that intent value even if decoding fails.
        empty = getIntent().getBooleanExtra("empty", false);
        imgUrl = getIntent().getStringExtra("imgUrl");
        if (!empty) {
            try {
                // Decodes within a noteImgW square; after success both the select and delete
                // buttons are hidden, so an image passed in can be viewed but not replaced or
                // removed here.
                noteImg = AsyncImageLoader.getImageFile(Uri.parse(imgUrl), FeedbackActivity.this, noteImgW, noteImgW);
                if (noteImg != null) {
                    image_btn.setImageBitmap(noteImg);
                    delete_btn.setVisibility(View.GONE);
                    select_btn.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Failure is only logged; the button visibility is left as it was.
                e.printStackTrace();
            }
        } else {
            image_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                String content = notesEditText.getText().toString().trim();
                mContact = contactEditText.getText().toString().trim();
                // A confirm dialog guards leaving only when there is typed text or an image path;
                // otherwise the screen closes at once.
                if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(imgUrl)) {
                    // Built once and reused on later back presses; its listener finishes the
                    // activity when the user confirms.
                    if (exitDialog == null) {
                        exitDialog = new EditDialog();
                        exitDialog.setGravity(Gravity.CENTER);
                        exitDialog.setBtnCancleColor(R.color.common_button_default);
                        exitDialog.setListener(new EditDialog.DialogListener() {
                            @Override
                            public void click() {
                                finish();
                            }
                        });
                        exitDialog.setTipContent("有反馈内容未提交，确定要退出吗？");
                    }
                    exitDialog.show(getSupportFragmentManager(), "exitDialog");
                } else {
                    finish();
                }
                break;
            case R.id.submit:
                saveFeedback();
                break;
            case R.id.select_btn:
                // Single-photo picker without preview; its selection arrives in onActivityResult.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setRightMenuText("确认")
                        .setPreviewEnabled(false).setFromCameraBack(true)
                        .start(this);
                break;
            case R.id.image_btn:
                // Opens a full view of the current image by passing its local path.
                Intent intent = new Intent(this, FeedbackPhotoActivity.class);
                intent.putExtra("imgUrl", imgUrl);
                startActivity(intent);
                break;
            case R.id.delete_btn:
                // Clears imgUrl so saveFeedback skips the upload, and shows the select button
                // again.
                delectImage();
                break;
        }
    }

    private EditDialog exitDialog;

    private void setSelectImage(Bitmap bitmap) {
        delete_btn.setVisibility(View.VISIBLE);
        image_btn.setImageBitmap(bitmap);
        select_btn.setVisibility(View.GONE);
        image_btn.setVisibility(View.VISIBLE);
    }

    private void delectImage() {
        imgUrl = "";
        delete_btn.setVisibility(View.GONE);
        image_btn.setImageDrawable(null);
        image_btn.setVisibility(View.GONE);
        select_btn.setVisibility(View.VISIBLE);
    }


    /**
     * Request code handled together with 233 in onActivityResult.
     */
    private final static int PHOTO_PICK_IMAGE = 666;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a null data intent is the only case that is skipped.
        switch (requestCode) {
            case PHOTO_PICK_IMAGE:
            case 233: {
                if (data != null) {
                    try {
                        // Only the first selected path is used; a missing or empty list throws,
                        // and the catch shows a failure toast.
                        List<String> photos =
                                data.getStringArrayListExtra("SELECTED_PHOTOS");
                        // Decoded within 300 dp wide by the screen height; imgUrl becomes the
                        // resolved file path only when a bitmap comes back, so a failed decode
                        // keeps the previous image.
                        Bitmap bitmap = ImageUtil.getImageFile(Uri.parse(photos.get(0)),
                                mContext, ScreenUtil.dip2px(mContext, 300.0F), ScreenUtil.getScreenHeight(mContext));
                        if (bitmap != null) {
                            imgUrl = ImageUtil.getRealFilePath(FeedbackActivity.this, Uri.parse(photos.get(0)));
                            setSelectImage(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(mContext, "图片选择失败");
                    }
                }
            }
            break;
            default:
                break;
        }
        // Forwarded after handling so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Negative counts are shown as 0, e.g. -3 becomes 0; the number is inserted into a format
     * string resource.
     */
    private void setCanputText(int size) {
        int canInput = 0;
        if (size < 0) {
            canInput = 0;
        } else {
            canInput = size;
        }
        tv_max_num.setText(String.format(getResources().getString(R.string.classroom_can_input_textnum), "" + canInput));
    }

    String mNotesString = "";
    InputFilter filter = new InputFilter() {
        /**
         * 表情及杂项符号的取值范围
         */
        Pattern emoji = Pattern.compile ("[\\uD83C\\uDC00-\\uD83C\\uDFFF]|[\\uD83D\\uDC00-\\uD83D\\uDFFF]|[\\u2600-\\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence cc = null;
            Matcher emojiMatcher = emoji.matcher(source);
            // Returning an empty string drops the insertion entirely and leaves the field
            // unchanged.
            if (emojiMatcher.find() || StringUtil.containsEmoji(source.toString())) {
                ToastUtil.showShort(FeedbackActivity.this,"反馈不支持表情");
                return "";
            } else {
                // Reads the field text as it was before this edit is applied.
                mNotesString = notesEditText.getText().toString();
                // Counts the current text without the range that this edit replaces.
                int tLength = mNotesString.length() - (dend - dstart);
                // Trace: with 195 characters, nothing selected and 10 pasted, tLength is 195 and
                // 205 > 200, so only the first 5 characters are kept.
                if ((source.length() + tLength) > MAX_LEN) {
                    // Posted so the toast runs after the filter returns rather than from inside
                    // it.
                    notesEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(FeedbackActivity.this, "已超过输入字数");
                        }
                    });
                    cc = source.subSequence(0, MAX_LEN - tLength);
                }
            }
            // A null result accepts the source unchanged.
            return cc;
        }
    };


    private void saveFeedback() {
        String content = notesEditText.getText().toString().trim();
        mContact = contactEditText.getText().toString().trim();
        // Content is trimmed before both checks, so whitespace alone counts as empty, and "ab c"
        // (4 characters) is refused as too short.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShort(mContext, "提交反馈内容不能为空");
            return;
        }
        if (!TextUtils.isEmpty(content) && content.length() < 5) {
            ToastUtil.showShort(mContext, "内容至少5个字");
            return;
        }
        mContent = content;

        // The map stays null when there is no image path and is used only on the upload branch.
        Map<String, RequestBody> params = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            File imgfile = new File(imgUrl);
            if (imgfile != null) {
                RequestBody file = RequestBody.create(MediaType.parse("image/*"), imgfile);
                params = new HashMap<>();
                // The key splices a filename attribute after the field name, so the multipart part
                // named file also carries the image's file name.
                params.put("file" + "\"; filename=\"" + imgfile.getName(), file);
            }
        }

        // Uploads first, then flatMap chains saveAdvice with the file name from the upload result;
        // bindToLifecycle ties both requests to this activity's lifecycle.
        if (!TextUtils.isEmpty(imgUrl)) { //图片上传
            APIServiceManage.getInstance().updataCommonFile(TeacherApplication.getToken(), params)
                    .compose(this.<CommonFileInfo>bindToLifecycle())
                    .doOnNext(new Action1<CommonFileInfo>() {
                        @Override
                        public void call(CommonFileInfo commonFileInfo) {

                        }
                    })
                    .flatMap(new Func1<CommonFileInfo, Observable<?>>() {
                        @Override
                        public Observable<?> call(CommonFileInfo musicShareInfo) {
                            // saveAdvice receives the name returned by the upload, not the local
                            // path.
                            mImageUrl = musicShareInfo.fileName;
                            return APIServiceManage.getInstance().saveAdvice(TeacherApplication.getToken(),
                                    mContent, mContact, mImageUrl, TeacherApplication.getSchoolId());
                        }
                    })
                    .subscribe(newSubscriber(new Action1<BaseJWSBean>() {
                        @Override
                        public void call(BaseJWSBean baseJWSBean) {
                            ToastUtil.showShort(mContext, "感谢您的反馈！");
                            // After 800 ms the screen finishes with RESULT_OK for the caller.
                            submit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }, 800);
                        }
                    }));
        } else {
            // Without an image, mImageUrl is cleared before it is sent.
            mImageUrl = null;
            // Same success handling as the upload branch, but with a null image name.
            APIServiceManage.getInstance().saveAdvice(TeacherApplication.getToken(),
                    mContent, mContact, mImageUrl, TeacherApplication.getSchoolId())
                    .compose(this.<BaseJWSBean>bindToLifecycle())
                    .subscribe(newSubscriber(new Action1<BaseJWSBean>() {
                        @Override
                        public void call(BaseJWSBean baseJWSBean) {
                            ToastUtil.showShort(mContext, "感谢您的反馈！");
                            submit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }, 800);
                        }
                    }));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits 350 ms after resume, then forces the soft keyboard open for the message field.
        notesEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(notesEditText, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 350);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard from this window before the activity pauses.
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);//隐藏软键盘
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restarts the shake service stopped in registerEvents; ButterKnife.reset then clears the
        // view bindings.
        addShakeService();
        ButterKnife.reset(this);
    }

    private void addShakeService() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ShakeService.class);
        startService(intent);
    }

    private void removeShakeService() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ShakeService.class);
        stopService(intent);
    }
}
