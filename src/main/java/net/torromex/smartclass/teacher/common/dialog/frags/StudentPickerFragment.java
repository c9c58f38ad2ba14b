/*
 * Runs the "pick a random student" panel. It mirrors the group picker, but also shows the picked
 * student's head image. It checks over the network whether anyone has signed in. A tap posts a
 * local start event of type student and sends the start command over the LAN. Bus handlers react
 * to start and result events from either picker. Student results are matched to LanServer's
 * student list to find a head image URL. When the view is created, the panel first shows a usable
 * start state. A student-list request for the current snapshot may then replace it with an empty
 * state, recorded in hasNoSignIn. That flag stops a later group result from re-enabling the
 * button. Network subscriptions are collected so onDestroy can cancel them together with the bus
 * handlers.
 */
package net.torromex.smartclass.teacher.common.dialog.frags;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlExtractResult;
import net.torromex.smartclass.teacher.utils.ImageUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class StudentPickerFragment extends Fragment {

    private OnActionListener listener;
    private RxManager rxManager;

    /**
     * Holds the student-list request from checkHasSignInStudent; unsubscribing in onDestroy stops
     * its callbacks after the fragment is gone.
     */
    protected CompositeSubscription compositeSubscription;

    private ImageView ivHead;
    private TextView tvName;
    private TextView btnStart;

    private String lastBtnText;
    /**
     * True only after onEmpty; onInit resets it to false.
     */
    private boolean hasNoSignIn;

    public StudentPickerFragment setListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    public static StudentPickerFragment newInstance() {
        StudentPickerFragment fragment = new StudentPickerFragment();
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
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        if (rxManager != null) {
            rxManager.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_picker_student, container, false);
        init(view);
        registerEvent();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void init(View root) {
        ivHead = (ImageView) root.findViewById(R.id.iv_head);
        tvName = (TextView) root.findViewById(R.id.tv_name);
        btnStart = (TextView) root.findViewById(R.id.btn_start);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ControlExtractResult info = new ControlExtractResult();
                info.type = "student";
                // Posting locally first moves this panel into its picking state before the LAN
                // command is sent.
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
                // A result of type group means the other picker finished, so only the text is
                // restored, and the button is re-enabled only when some student has signed in.
                if ("group".endsWith(info.type.toLowerCase())) {
                    btnStart.setText(lastBtnText);
                    if (!hasNoSignIn) {
                        btnStart.setBackground(getResources().getDrawable(R.drawable.btn_bg_courseware_link));
                        btnStart.setEnabled(true);
                        btnStart.setClickable(true);
                    }
                } else {
                    // Every student in the list is scanned, so with two students of the same name
                    // the later entry's image wins; no match leaves the URL empty.
                    String headurl = "";
                    for (StudentInfo i : LanServer.mStudentInfoList) {
                        if (info.name.equals(i.studentName)) {
                            headurl = i.headImageUrl;
                        }
                    }
                    onResult(info.name, headurl);
                }
            }
        });

        rxManager.on("event_start_extract", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ControlExtractResult info = (ControlExtractResult) o;
                // Mirror of the group picker: a group start only locks this button with a "group
                // being picked" label, and any other type counts as this panel's own start.
                if ("group".endsWith(info.type.toLowerCase())) {
                    onPicking(false);
                } else {
                    onPicking(true);
                }
            }
        });
    }

    private void initViewData() {
        // The start state is shown at once; the request below may later switch to onEmpty when its
        // response arrives asynchronously.
        onInit();
        checkHasSignInStudent();
    }

    private void onInit() {
        ivHead.setImageResource(R.drawable.ren);
        tvName.setText(getResources().getString(R.string.dialog_picker_name));
        tvName.setTextColor(0xffe6e6e6);
        // Cleared here so a fresh start state never keeps the no-sign-in lock from an earlier
        // check.
        hasNoSignIn = false;
        lastBtnText = getResources().getString(R.string.btn_picker_start);
        btnStart.setText(lastBtnText);
        btnStart.setBackground(getResources().getDrawable(R.drawable.btn_bg_courseware_link));
        btnStart.setEnabled(true);
        btnStart.setClickable(true);

        if (listener != null) {
            listener.onInit();
        }
    }

    private void onPicking(boolean isself) {
        if (isself) {
            ivHead.setImageResource(R.drawable.ren);
            tvName.setText(getResources().getString(R.string.dialog_picker_picking));
            tvName.setTextColor(0xffe6e6e6);
            btnStart.setBackground(getResources().getDrawable(R.drawable.btn_bg_gray));
            btnStart.setEnabled(false);
            btnStart.setClickable(false);
            if (listener != null) {
                listener.onPicking();
            }
        } else {
            btnStart.setText(getResources().getString(R.string.dialog_picker_picking_group));
            btnStart.setBackground((getResources().getDrawable(R.drawable.btn_bg_gray)));
            btnStart.setEnabled(false);
            btnStart.setClickable(false);
        }
    }

    private void onResult(String name, String url) {
        // url is empty when no student with that name was found in LanServer.mStudentInfoList.
        ImageUtil.loadHeadImg(ivHead, url);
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
     * Unlike onInit this keeps the current button text, and it sets hasNoSignIn so foreign results
     * leave the button disabled; the listener still gets onInit.
     */
    private void onEmpty() {
        ivHead.setImageResource(R.drawable.ren);
        hasNoSignIn = true;
        tvName.setText(getResources().getString(R.string.dialog_picker_no_student));
        tvName.setTextColor(0xffe6e6e6);
        btnStart.setBackground(getResources().getDrawable(R.drawable.btn_bg_gray));
        btnStart.setEnabled(false);
        btnStart.setClickable(false);
        if (listener != null) {
            listener.onInit();
        }
    }

    /**
     * Public, so a caller can run the sign-in check again; each call adds another subscription to
     * compositeSubscription.
     */
    public void checkHasSignInStudent() {
        Subscription subscription = APIServiceManage.getInstance()
                .getStudentList(LanServer.mSnapshotId).subscribe(new Subscriber<List<StudentInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                        // A failed request is treated the same as "nobody signed in", unless the
                        // fragment has already been detached.
                        if (!isDetached()) {
                            onEmpty();
                        }
                    }

                    @Override public void onNext(List<StudentInfo> studentInfos) {
                        // One signed-in student is enough, so the loop stops at the first; an
                        // empty list leaves hasSign false and leads to onEmpty.
                        boolean hasSign = false;
                        for (StudentInfo info : studentInfos) {
                            if (info.signStatus) {
                                hasSign = true;
                                break;
                            }
                        }

                        // When someone has signed in, nothing is changed and the start state from
                        // onInit stays.
                        if (!hasSign && !isDetached()) {
                            onEmpty();
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    private void sendCMD() {
        Map<String, String> dataMap = new HashMap<>();
        // Tells the receiving side to pick a student rather than a group.
        dataMap.put("type", "student");
        LanServer.getInstance().sendMsgToTeacherDirect(LanServer.EVENT_START_EXTRACT, dataMap);
    }

    /**
     * onInit fires for both the normal start state and the no-sign-in state.
     */
    public interface OnActionListener {
        void onInit();

        void onPicking();

        void onResult();
    }
}
