/*
 * Lists three classroom tools (picture projection, file transfer, screen mirroring) in one column,
 * and a tap runs that tool's checks before calling SelectScreenHelper. onCreate stores the login
 * type in isCloudVersion before the base setup runs. registerEvents builds the adapter around the
 * shared toolBeans list, and initViewData then fills that list and notifies the adapter, so
 * registerEvents must run before initViewData. The picture tool first asks for camera permission
 * and tests the camera, and it shows a reused dialog when the camera can't be used.
 */
package net.torromex.smartclass.teacher.homework;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welsania.libraryutils.ZZAndroidInfoUil;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.acp.Acp;
import net.torromex.smartclass.teacher.acp.AcpListener;
import net.torromex.smartclass.teacher.acp.AcpOptions;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.homework.adapter.CourseToolAdapter;
import net.torromex.smartclass.teacher.homework.bean.ToolBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.CommonUtil;
import net.torromex.smartclass.teacher.utils.DialogUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenHelper;

import rx.functions.Action1;

/**
 * Desc:  课堂小工具
 */
public class CourseToolsActivity extends BaseJWActivity implements View.OnClickListener {

    /**
     * 投图片
     */
    public static final int TOOLS_PIC = 1;
    /**
     * 传文件
     */
    public static final int TOOLS_FILES = 2;
    /**
     * 镜像投屏
     */
    public static final int TOOLS_SCREEN = 3;
    private RecyclerView toolList;
    /**
     * Backing list shared with courseToolAdapter; it is still empty when the adapter is created
     * and is only filled later in initViewData.
     */
    private List<ToolBean> toolBeans = new ArrayList<>();
    private CourseToolAdapter courseToolAdapter;
    /**
     * True only when the cached login type equals "teacher_cloud"; a missing or different value
     * leaves it false.
     */
    private boolean isCloudVersion = false;//是否是云端老师
    /**
     * Built on the first camera failure and reused after that, so repeated failures show the same
     * dialog instead of creating new ones.
     */
    private DialogUtil cameraDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeScreenOrientation();
        setContentView(R.layout.activity_course_tools);
        // The constant is on the left of equals, so a missing cache entry gives false instead of
        // throwing.
        isCloudVersion = "teacher_cloud".equals(CacheUtils.getInstance().getACache().getAsString("common_teacher_login_type"));
        // isCloudVersion is set before this call, so it is already in place for anything the base
        // class runs during onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {

        toolList = (RecyclerView) findViewById(R.id.rv_course_tools);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void initView() {
        LanServer.getInstance().joinViceListGroup(this);
    }

    @Override
    public void registerEvents() {
        //接收副屏选择的功能
        mRxManager.on("vicescreen_select_type", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Only the screen-sync function is handled here; any other function name posted on
                // this event is ignored by this screen.
                if (o.toString().equals("classroom_function_screen_sync")) {
                    //镜像投屏，选择一个副屏
                    SelectScreenHelper.jumpToFunctionActivity(CourseToolsActivity.this, o.toString());
                }
            }
        });


        courseToolAdapter = new CourseToolAdapter(R.layout.adapter_tool_item, toolBeans);
        courseToolAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position can index toolBeans directly because the adapter displays this same
                // list.
                ToolBean toolBean = toolBeans.get(position);
                // Branches on the tool id rather than the position, so reordering the list keeps
                // each tool's behavior; an id outside the three constants does nothing.
                switch (toolBean.id) {
                    case TOOLS_PIC:
                        // Cloud teachers may project pictures only while a class is running; other
                        // teachers skip this check.
                        if (isCloudVersion && !LanServer.isInClass) {
                            ToastUtil.showShort(CourseToolsActivity.this, "未开始上课无法图片投屏");
                            return;
                        }
                        // Selection happens only inside onGranted, after the permission answer
                        // comes back, not right after this call.
                        Acp.getInstance(CourseToolsActivity.this).request(new AcpOptions.Builder()
                                .setPermissions("android.permission.CAMERA").build(), new AcpListener() {
                            @Override
                            public void onGranted() {
                                // Having the permission isn't enough: the camera is also tested,
                                // and a failed test shows the dialog instead of opening the
                                // picture function.
                                if (CommonUtil.isCameraUseable()) {
                                    SelectScreenHelper.selectViceFunction(CourseToolsActivity.this, "classroom_function_picture_to_screen");
                                } else {
                                    if (cameraDialog == null) {
                                        cameraDialog = new DialogUtil(CourseToolsActivity.this);
                                        cameraDialog.setTitleEnable(true);
                                        cameraDialog.setTitle("提示");
                                        cameraDialog.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。", true);
                                        cameraDialog.setSureText("确定");
                                        cameraDialog.setCancelButtonEnable(false);
                                        cameraDialog.setSureButtonListner(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                cameraDialog.dismiss();
                                            }
                                        });
                                    }
                                    cameraDialog.show();
                                }

                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // The message lists the names of the denied permissions.
                                ToastUtil.showLong(CourseToolsActivity.this, permissions.toString() + "权限拒绝，无法使用其功能");
                            }
                        });
                        break;
                    case TOOLS_FILES:
                        // Cloud teachers can't send files at all, unlike the picture tool, which
                        // is only limited to class time.
                        if (isCloudVersion) {
                            ToastUtil.showShort(CourseToolsActivity.this, getString(R.string.cloud_version_not_support));
                            return;
                        }
                        SelectScreenHelper.selectViceFunction(CourseToolsActivity.this, "classroom_function_file_upload");
                        break;
                    case TOOLS_SCREEN:
                        if (isCloudVersion) {
                            ToastUtil.showShort(CourseToolsActivity.this, getString(R.string.cloud_version_not_support));
                            return;
                        }
                        // Mirroring needs Android 5.0 or later; because the cloud check comes
                        // first, cloud users always get the unsupported message instead.
                        if (!ZZAndroidInfoUil.isAndroid5()) {
                            ToastUtil.showShort(CourseToolsActivity.this, "系统版本低于5.0，该功能无法使用");
                            return;
                        }
                        // Uses the same function name that the vicescreen_select_type listener
                        // above checks for.
                        SelectScreenHelper.selectViceFunction(CourseToolsActivity.this, "classroom_function_screen_sync");
                        break;
                }

            }
        });
        // A grid with a span count of 1 lays the tools out as a single vertical column.
        toolList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        toolList.setAdapter(courseToolAdapter);
    }

    @Override
    public void initViewData() {

        // Each ToolBean id is one of the constants the click handler switches on; the order here
        // is only the display order.
        toolBeans.add(new ToolBean(TOOLS_PIC, R.mipmap.ic_tptp,
                "投图片", "将拍照的图片投射到交互大屏显示"));
        toolBeans.add(new ToolBean(TOOLS_FILES, R.mipmap.ic_wjsc,
                "传文件", "将文件传送至画布进行协作探讨"));
        toolBeans.add(new ToolBean(TOOLS_SCREEN, R.mipmap.ic_pmtb,
                "镜像投屏", "将自己设备的屏镜像至交互大屏实时显示"));

        // Required because the adapter was created over this list while it was still empty.
        courseToolAdapter.notifyDataSetChanged();
    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    public void onClick(View v) {

        // Only the back view is registered with this listener, so every other click is ignored.
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
