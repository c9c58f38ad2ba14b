/*
 * Abstract base activity that sets up a shared custom header (title, back area, right menu)
 * through several init methods. It lazily creates two loading dialogs, offers navigation helpers,
 * and sends back-key presses and destruction through ActivityManager. Each init method looks the
 * header views up again and overwrites the fields. A content view containing those IDs must
 * therefore be set first, or findViewById returns null and the calls fail. The dialogs are built
 * on first show, reused afterwards, and dismissed and dropped in onDestroy.
 */
package net.torromex.smartclass.teacher.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.DialogLoading;
import net.torromex.smartclass.teacher.utils.MyDialogLoading;

public abstract class BaseLayoutActivity extends RxAppCompatActivity {
    private TextView textViewTitle;
    /**
     * Public so subclasses can re-wire the back area or right menu after an init method has set
     * them; null until one of those methods runs.
     */
    public RelativeLayout llReturn;
    public RelativeLayout imvMenuRight;
    private ImageView imageViewRightBtn;

    private DialogLoading loading;
    private MyDialogLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Title-only header: the back area and right menu are hidden with INVISIBLE, so they still
     * keep their space in the layout.
     */
    public void initToolBar(String title) {
        textViewTitle = (TextView) findViewById(R.id.tv_title);
        llReturn = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        imvMenuRight = (RelativeLayout) findViewById(R.id.view_head_toolbar_right_menu);

        textViewTitle.setText(title);
        llReturn.setVisibility(View.INVISIBLE);
        imvMenuRight.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化自定义的toolbar
     *
     * @param title
     */
    public void initSeconToolBar(String title) {
        textViewTitle = (TextView) findViewById(R.id.tv_title);
        llReturn = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        imvMenuRight = (RelativeLayout) findViewById(R.id.view_head_toolbar_right_menu);

        textViewTitle.setText(title);
        llReturn.setVisibility(View.VISIBLE);
        imvMenuRight.setVisibility(View.INVISIBLE);
        // The back area hands this activity to ActivityManager.removeActivity rather than calling
        // finish, the same path the back key takes in onKeyDown.
        llReturn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().removeActivity(BaseLayoutActivity.this);
            }
        });
    }

    public void initTextBtn(String title, String text, View.OnClickListener onClickListener) {
        textViewTitle = (TextView) findViewById(R.id.tv_title);
        llReturn = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        imvMenuRight = (RelativeLayout) findViewById(R.id.view_head_toolbar_right_menu);

        textViewTitle.setText(title);
        llReturn.setVisibility(View.VISIBLE);
        llReturn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().removeActivity(BaseLayoutActivity.this);
            }
        });
        // The right container is shown, but the caller's listener goes on head_text_btn, not on
        // the container.
        imvMenuRight.setVisibility(View.VISIBLE);
        TextView tBtn = (TextView) findViewById(R.id.head_text_btn);
        tBtn.setText(text);
        tBtn.setOnClickListener(onClickListener);
    }

    /**
     * Lets the caller replace the back behaviour entirely; the default ActivityManager removal is
     * not attached here.
     */
    public void initSeconToolBar(String title, View.OnClickListener onClickListener){
        textViewTitle = (TextView) findViewById(R.id.tv_title);
        llReturn = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        imvMenuRight = (RelativeLayout) findViewById(R.id.view_head_toolbar_right_menu);

        textViewTitle.setText(title);
        llReturn.setVisibility(View.VISIBLE);
        imvMenuRight.setVisibility(View.INVISIBLE);
        llReturn.setOnClickListener(onClickListener);
    }



    /**
     * 设置自定义toolbar右侧按钮
     *
     * @param title
     * @param reID
     * @param onClickListener
     */
    public void setToolBarRight(String title, int reID, View.OnClickListener onClickListener){
        textViewTitle = (TextView) findViewById(R.id.tv_title);
        llReturn = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        imvMenuRight = (RelativeLayout) findViewById(R.id.view_head_toolbar_right_menu);
        // Only this method looks up the right image view; reID must be a drawable resource ID, and
        // the listener is set on the surrounding container.
        imageViewRightBtn = (ImageView)findViewById(R.id.view_head_imv_right);
        textViewTitle.setText(title);
        llReturn.setVisibility(View.VISIBLE);
        imvMenuRight.setVisibility(View.VISIBLE);
        llReturn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().removeActivity(BaseLayoutActivity.this);
            }
        });
        imageViewRightBtn.setImageResource(reID);
        imvMenuRight.setOnClickListener(onClickListener);
    }

    //展示dialog
    public void showLoadingDialog() {
        // Created once on first show and reused until onDestroy drops it.
        if (loading == null) {
            loading = new DialogLoading(this);
        }
        loading.show();
    }

    //隐藏dialog
    public void hideLoadingDialog() {
        if (loading != null) {
            loading.dismiss();
        }
        // Also hides the second dialog, so one call clears whichever of the two is showing.
        hideLoadingMyDialog();
    }

    public void showLoadingMyDialog() {
        if (myLoading == null) {
            myLoading = new MyDialogLoading(this);
        }
        myLoading.show();
    }

    //隐藏dialog
    public void hideLoadingMyDialog() {
        if (myLoading != null) {
            myLoading.dismiss();
        }
    }

    //    页面跳转
    public void doGoTOActivity(Class ac) {
        Intent intent = new Intent(this, ac);
        doIntentGoActivity(intent, false);
    }

    //    页面跳转并关闭当前页
    public void doGoCloseTOActivity(Class ac) {
        Intent intent = new Intent(this, ac);
        doIntentGoActivity(intent, true);
    }

    //    页面跳转
    public void doIntentGoActivity(Intent intent, boolean isCloseActivity) {
        // The new activity is started before finish, so with isCloseActivity true the caller
        // closes only after the launch was requested.
        startActivity(intent);
        if (isCloseActivity) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        // Back is consumed by returning true, so the superclass's default back handling never runs
        // and closing is left to ActivityManager; other keys keep default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityManager.getInstance().removeActivity(this);
            back = true;
        } else {
            back = super.onKeyDown(keyCode, event);
        }

        return back;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses any dialog still attached and nulls the reference so a destroyed activity's
        // dialog is not reused.
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }

        if (myLoading != null) {
            myLoading.dismiss();
            myLoading = null;
        }

        // Also removed here, covering activities closed by finish rather than by the back key or
        // back area.
        ActivityManager.getInstance().removeActivity(this);
    }
}
