/*
 * Runs the "pick a random group" panel and keeps its title and start button in step with any
 * extraction running on the LAN. A tap on the button posts a local "event_start_extract" of type
 * group and sends the start command to the teacher side. This fragment also listens for start and
 * result events coming from any picker. Group events switch it to its own picking or result state.
 * Other types, such as a student pick, only lock or unlock the button. lastBtnText remembers what
 * the button should read once a foreign pick ends. The RxManager lives from onCreate to onDestroy,
 * and all bus handlers run on the views bound in onCreateView.
 */
package net.torromex.smartclass.teacher.common.dialog.frags;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlExtractResult;
import net.torromex.smartclass.teacher.utils.GroupHelper;

import rx.functions.Action1;

public class GroupPickerFragment extends Fragment {

    /**
     * Optional; each callback below is skipped while it is null.
     */
    private OnActionListener listener;
    private RxManager rxManager;

    private TextView tvName;
    private TextView btnStart;

    /**
     * Set by onEmpty (layout's default text), onInit (start text) and onResult (restart text);
     * restored when another picker's result arrives.
     */
    private String lastBtnText;

    public GroupPickerFragment setListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    public static GroupPickerFragment newInstance() {
        GroupPickerFragment fragment = new GroupPickerFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rxManager = new RxManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rxManager != null) {
            rxManager.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_picker_group, container, false);
        init(view);
        // Subscriptions are made before the view is returned, so the fragment already hears the
        // start event its own button posts.
        registerEvent();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after init has bound tvName and btnStart, which every state method below uses.
        initViewData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void init(View root) {
        tvName = (TextView) root.findViewById(R.id.tv_name);
        btnStart = (TextView) root.findViewById(R.id.btn_start);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlExtractResult info = new ControlExtractResult();
                info.type = "group";
                // The local post switches this fragment, and any other listener on the bus, to the
                // picking state before the LAN command goes out.
                rxManager.post("event_start_extract", info);
                sendCMD();
            }
        });
    }

    private void registerEvent() {
        rxManager.on("event_result_extract", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ControlExtractResult info = (ControlExtractResult) o;
                // The check is true when the lower-cased type is a suffix of "group": "GROUP" or
                // "group" match, while "student" does not; type must be non-null or toLowerCase
                // throws.
                if ("group".endsWith(info.type.toLowerCase())) {
                    onResult(info.name);
                } else {
                    // Another picker finished, so the button gets back its text but becomes usable
                    // again only when groups exist; otherwise it stays gray and disabled from
                    // onEmpty.
                    btnStart.setText(lastBtnText);
                    if (GroupHelper.isGroupable()) {
                        btnStart.setBackground(getResources().getDrawable(R.drawable.btn_bg_courseware_link));
                        btnStart.setEnabled(true);
                        btnStart.setClickable(true);
                    }
                }
            }
        });

        rxManager.on("event_start_extract", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ControlExtractResult info = (ControlExtractResult) o;
                // A start from this fragment's own type shows the picking text on the name line;
                // any other type only locks the button with a "students being picked" label.
                if ("group".endsWith(info.type.toLowerCase())) {
                    onPicking(true);
                } else {
                    onPicking(false);
                }
            }
        });
    }

    private void initViewData() {
        if (GroupHelper.isGroupable()) {
            onInit();
        } else {
            onEmpty();
        }
    }

    /**
     * No groups to pick from: the layout's own button text is saved first so a later foreign
     * result can put it back, then the button is grayed out. The listener still receives onInit,
     * the same as a normal start.
     */
    private void onEmpty() {
        lastBtnText = btnStart.getText().toString();
        tvName.setText(getResources().getString(R.string.dialog_picker_no_group));
        // 0xffe6e6e6 is an opaque light gray in ARGB; the result state uses opaque red 0xffF44336
        // instead.
        tvName.setTextColor(0xffe6e6e6);
        btnStart.setBackground(getResources().getDrawable(R.drawable.btn_bg_gray));
        btnStart.setEnabled(false);
        btnStart.setClickable(false);
        if (listener != null) {
            listener.onInit();
        }
    }

    private void onInit() {
        tvName.setText(getResources().getString(R.string.dialog_picker_group_title));
        tvName.setTextColor(0xffe6e6e6);
        lastBtnText = getResources().getString(R.string.btn_picker_start);
        btnStart.setText(lastBtnText);
        btnStart.setBackground(getResources().getDrawable(R.drawable.btn_bg_courseware_link));
        btnStart.setEnabled(true);
        btnStart.setClickable(true);

        if (listener != null) {
            listener.onInit();
        }
    }

    /**
     * isself is true only when the extraction was started for groups; then the listener is told,
     * otherwise this panel just waits silently.
     */
    private void onPicking(boolean isself) {
        if (isself) {
            tvName.setText(getResources().getString(R.string.dialog_picker_picking));
            tvName.setTextColor(0xffe6e6e6);
            btnStart.setBackground(getResources().getDrawable(R.drawable.btn_bg_gray));
            btnStart.setEnabled(false);
            btnStart.setClickable(false);
            if (listener != null) {
                listener.onPicking();
            }
        } else {
            btnStart.setText(getResources().getString(R.string.dialog_picker_picking_stu));
            btnStart.setBackground((getResources().getDrawable(R.drawable.btn_bg_gray)));
            btnStart.setEnabled(false);
            btnStart.setClickable(false);
        }
    }

    /**
     * Shows the picked group's name in red and turns the button into "restart", which is what
     * later foreign results restore.
     */
    private void onResult(String name) {
        tvName.setText(name);
        tvName.setTextColor(0xffF44336);
        lastBtnText = getResources().getString(R.string.btn_picker_restart);
        btnStart.setText(lastBtnText);
        btnStart.setBackground(getResources().getDrawable(R.drawable.btn_bg_courseware_link));
        btnStart.setEnabled(true);
        btnStart.setClickable(true);
        if (listener != null) {
            listener.onResult();
        }
    }

    /**
     * The "type" entry tells the receiving side which kind of extraction to start; the student
     * picker sends "student" here.
     */
    private void sendCMD() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("type", "group");
        LanServer.getInstance().sendMsgToTeacherDirect(LanServer.EVENT_START_EXTRACT, dataMap);
    }

    /**
     * onInit fires for both the normal start state and the no-group state.
     */
    public interface OnActionListener {
        void onInit();

        void onPicking();

        void onResult();
    }
}
