/*
 * Shows an incoming screen-projection request and lets the teacher accept or refuse it. onCreate
 * inflates the layout, binds views, fills the text and avatar from the ApplyMirrorInfo intent
 * extra, subscribes to reply and cancel events, then sets the orientation from another extra.
 * Either button sends an EVENT_APPLY_MIRROR_REPLY message with the requester's data and closes the
 * screen. A reply or cancel event for the same userId also closes it.
 */
package net.torromex.smartclass.teacher.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoEventHelper;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ApplyMirrorInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ApplyMirrorReplyInfo;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

public class ApplyMirrorActivity extends Activity implements View.OnClickListener{
	
	@InjectView(R.id.btn_dialog_cancel)
	TextView tvBtnCancel;
	@InjectView(R.id.btn_dialog_sure)
	TextView tvBtnConfirm;
	@InjectView(R.id.tv_content)
	TextView tvContent;
	@InjectView(R.id.iv_head)
	ImageView ivHead;
	@InjectView(R.id.tv_name)
	TextView tvName;
	@InjectView(R.id.line1)
	View line;
    public RxManager mRxManager = new RxManager();//rxjava 管理工具类

	private ApplyMirrorInfo info;
	private int orientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_mirror_activity);
		// This must run after setContentView, because the injector looks the views up in the
		// inflated layout; initView and registerEvents use the bound fields.
		ButterKnife.inject(this);
		findView();
		initView();
		registerEvents();
		initViewData();
	}

	public void findView() {
		
	}
	
	public void initView() {
		info = (ApplyMirrorInfo) getIntent().getSerializableExtra("info");
		String content="申请镜像投屏";
		// Any apply_type other than "PIC" keeps the mirror-projection text.
		if(info.apply_type.equals("PIC")){
			content="申请图片投屏";
		}
		tvContent.setText(content);
		// An empty avatar or name leaves the layout's default in place.
		if(!TextUtils.isEmpty(info.avatar)){
			setHeadImg();
		}
		if(!TextUtils.isEmpty(info.name)){
			tvName.setText(info.name);
		}
	}

	public void registerEvents() {
		tvBtnCancel.setOnClickListener(this);
		tvBtnConfirm.setOnClickListener(this);
        mRxManager.on(SocketIoEventHelper.EVENT_APPLY_MIRROR_REPLY, new Action1<Object>() {
            @Override
            public void call(Object args) {
				ApplyMirrorReplyInfo replyInfo = (ApplyMirrorReplyInfo) args;
				// Only a reply for the requester shown here closes the dialog; replies for other
				// userIds are ignored.
				if(info.userId.equals(replyInfo.userId)){//该申请已被答复
					finish();
				}
            }
        });
		mRxManager.on(SocketIoEventHelper.EVENT_APPLY_MIRROR_CANCEL, new Action1<Object>() {
			@Override
			public void call(Object args) {
				ApplyMirrorInfo replyInfo = (ApplyMirrorInfo) args;
				if(info.userId.equals(replyInfo.userId)){//对方取消申请
					finish();
				}
			}
		});
	}

	public void initViewData() {
		orientation = getIntent().getIntExtra("orientation", 0);
		// Only the value 2 gives landscape. A missing extra defaults to 0 and, like every other
		// value, gives portrait.
		if(orientation ==2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	private void setHeadImg() {
		try {
			// Loads the avatar URL as a bitmap with full disk caching and shows the default head
			// image if loading fails; any exception is printed, not rethrown.
			Glide.with(this)
			.load(info.avatar)
			.asBitmap()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.error(R.mipmap.touxiang)
			.into(ivHead);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//取消 拒绝投屏
		case R.id.btn_dialog_cancel:
			if(info!=null){
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("avatar", info.avatar);
				dataMap.put("name", info.name);
				dataMap.put("apply_type", info.apply_type);
				dataMap.put("screenId", info.screenId);
				dataMap.put("userId", info.userId);
				// Refusing sends result "2" and accepting sends "0"; the remaining fields echo the
				// request back.
				dataMap.put("result", "2");
				LanServer.getInstance().sendToTeacherOffMsg(SocketIoEventHelper.EVENT_APPLY_MIRROR_REPLY,dataMap);
			}else{
				ToastUtil.showShort(this, "申请投屏用户信息不足！");
			}
			// This runs even when info is missing, so the dialog never stays open after a button
			// press.
			finish();
			break;
		case R.id.btn_dialog_sure:
			if(info!=null){
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("avatar", info.avatar);
				dataMap.put("name", info.name);
				dataMap.put("apply_type", info.apply_type);
				dataMap.put("screenId", info.screenId);
				dataMap.put("userId", info.userId);
				dataMap.put("result", "0");
				LanServer.getInstance().sendToTeacherOffMsg(SocketIoEventHelper.EVENT_APPLY_MIRROR_REPLY,dataMap);
			}else{
				ToastUtil.showShort(this, "申请投屏用户信息不足！");
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are swallowed while the key's repeat count is below 3; only a held back key
		// reaching a repeat count of 3 gets the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() < 3 ? true : super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the subscriptions stops the reply and cancel callbacks from calling finish on a
		// destroyed activity; reset then nulls the bound view fields.
		mRxManager.clear();
		ButterKnife.reset(this);
	}
}
