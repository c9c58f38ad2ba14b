/*
 * Turns an upload HTTP response into its raw body string and, when the server reports success,
 * announces the uploaded file to the secondary screen. On success it parses the server's file info
 * and builds a file description map, plus an event envelope that carries the map as a JSON string.
 * It pushes the envelope in a one-element JSON array to Redis under the screen id. The same file
 * map goes out over the LAN server only after that push succeeds, and both outcomes are reported
 * as debug messages through RxManager.
 */
package net.torromex.smartclass.teacher.vicescreen.okupload;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.convert.Converter;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.CommonFileInfo;
import com.quamenix.info.libraryapi.net.bean.UserInfoBean;
import com.welsania.libraryutils.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.ScreenInfo;
import net.torromex.smartclass.teacher.net.lannet.SocketIoEventHelper;
import net.torromex.smartclass.teacher.utils.CommonStudyUtil;

import okhttp3.Response;

import rx.functions.Action1;

/**
 * <p>描述：自定义上传Convert,解析上传结果并把文件信息推送给副屏 </p>
 */
public class OkUploadConvert implements Converter<String> {
    /**
     * Used only to post debug text on the event_debug_message_interface channel.
     */
    protected RxManager mRxManager = new RxManager();
    private String mFileName;
    private ScreenInfo mScreenInfo;

    /**
     * screenInfo supplies the Redis key and viceId; fileName is the display name sent as fileName,
     * separate from the server-side name.
     */
    public OkUploadConvert(ScreenInfo screenInfo, String fileName) {
        mScreenInfo = screenInfo;
        mFileName = fileName;
    }

    /**
     * Rebuilt on each successful convertResponse and read again by the Redis success callback for
     * the LAN message.
     */
    public Map<String, Object> data;

    @Override
    public String convertResponse(Response response) throws Throwable {
        // No body means a null result and no push.
        if (response.body() == null) {
            return null;
        }
        // The body can be read only once, so the string is kept and reused for logging, parsing
        // and the return value.
        String result = response.body().string();
        Logger.d(" OkUploadConvert 上传文件返回的信息 :  " + result);

        com.quamenix.info.libraryapi.net.bean.Response mResponse = JSON.parseObject(result,
                new TypeReference<com.quamenix.info.libraryapi.net.bean.Response>() {
        });
        // An unparseable or unsuccessful reply is returned unchanged and nothing is pushed to the
        // screen.
        if (mResponse == null || !mResponse.isSuccess()) {
            return result;
        }
        // The result payload is turned back into text and parsed again as CommonFileInfo, whose
        // fileName is the server's name for the file.
        CommonFileInfo mCommonFileInfo = JSON.parseObject(mResponse.getResult().toString(), new TypeReference<CommonFileInfo>() {
        });
        Logger.d("OkUploadConvert --> screenName: " + mScreenInfo.screenName);
        data = new HashMap<String, Object>();
        UserInfoBean userInfoBean = TeacherApplication.getUserInfoBean();
        String fileFormat = CommonStudyUtil.getFileFormat(mCommonFileInfo.fileName);
        data.put("fileName", mFileName);
        // fileUrl and both format fields are derived from the server name, while fileName keeps
        // the local name passed to the constructor.
        data.put("fileUrl", mCommonFileInfo.fileName);
        data.put("fileFormat", fileFormat.toLowerCase());
        data.put("fileType", CommonStudyUtil.getMyFileFormat(mCommonFileInfo.fileName));
        data.put("viceId", mScreenInfo.screenId);
        data.put("userId", userInfoBean.getOriginId());
        data.put("userName", userInfoBean.getName());
        data.put("headImgUrl", userInfoBean.getHeadImageUrl());
        data.put("deviceName", Build.MODEL);


        // Event envelope: ws_group joins "vice_" to the box id, and ws_data holds the file map
        // serialized as a JSON string rather than as a nested object.
        Map<String, Object> data1 = new HashMap<>();
        data1.put("ws_event", SocketIoEventHelper.VICESCREEN_UPLOAD_FILE);
        data1.put("ws_group", "vice_" + TeacherApplication.getBoxInfoBean().boxId);
        data1.put("ws_user", TeacherApplication.getUserInfoBean().getName());
        data1.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
        data1.put("headImgUrl", TeacherApplication.getUserInfoBean().getHeadImageUrl());
        data1.put("emitType", "emit_vice");
        data1.put("ws_data", JSON.toJSONString(data));
        // Wrapping the envelope in a list makes values the text of a JSON array with exactly one
        // element, and that text is what lpushRedis receives.
        List<Map<String, Object>> lists = new ArrayList<>();
        lists.add(data1);
        JSONArray ja = JSONArray.parseArray(JSON.toJSONString(lists));
        String values = ja.toString();
        mRxManager.post("event_debug_message_interface", "   redis操作接口redis/lpush  要传的key :  " + mScreenInfo.screenId);
        mRxManager.post("event_debug_message_interface", "   redis操作接口redis/lpush  要传的values :  " + values);
        // 使用Redis 保存 文件信息
        APIServiceManage.getInstance()
        .lpushRedis(TeacherApplication.getToken(), mScreenInfo.screenId, values)
        .subscribe(new Action1<BaseJWSBean>() {
            @Override
            public void call(BaseJWSBean baseBean) {
                mRxManager.post("event_debug_message_interface", "    redis操作接口 调用成功");
                // The LAN message carries the file map directly, not the envelope, and is sent
                // only when the Redis push succeeds.
                LanServer.getInstance().sendToSubScreenObjectMsg(SocketIoEventHelper.VICESCREEN_UPLOAD_FILE, data);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed push is only reported as a debug message; the LAN send is skipped and
                // no error reaches the caller.
                mRxManager.post("event_debug_message_interface", "    redis操作接口 调用失败");
            }
        });
        // The raw body is returned whatever the push outcome.
        return result;
    }
}
