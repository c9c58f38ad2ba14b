/*
 * Keeps one shared dialog fragment with two tabs, student picking and group picking, each a child
 * fragment in a ViewPager. getInstance creates the fragment once and stores the requested tab in
 * its arguments; onAttach reads that into state, and initWidget opens tab 1 when state is 1. While
 * the view exists, an RxManager subscribes to bus events: close events dismiss the dialog, start
 * and result events switch to the tab that matches the event's type, and a first-start event is
 * sent again as a start event on the next loop turn. Child fragments report init, picking and
 * result so the dialog can hide or spin its background light, and every dismissal sends a
 * close-extract message through LanServer.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.common.dialog.frags.GroupPickerFragment;
import net.torromex.smartclass.teacher.common.dialog.frags.StudentPickerFragment;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlExtractResult;

import rx.functions.Action1;

public class PickerDialog extends AppCompatDialogFragment {
    /**
     * Shared by the whole process and reused across shows, so rxManager, items and the widgets are
     * rebuilt in each onCreateView.
     */
    private static PickerDialog instance;
    /**
     * 0 opens the student tab (page 0); 1 opens the group tab (page 1).
     */
    private int state = 0;
    private RxManager rxManager;
    private List<Pair<String, Fragment>> items;
    private TabLayout tab;
    private ViewPager viewPager;
    private View rlClose;
    private View bg_light;

    /**
     * Each call's t sets the opening tab for the next time the dialog is shown.
     */
    public static PickerDialog getInstance(int t) {
        // The check repeated inside the class lock means concurrent first calls create only one
        // fragment; later calls skip straight to updating the argument.
        if (instance == null) {
            synchronized (PickerDialog.class) {
                if (instance == null) {
                    instance = newInstance(t);
                }
            }
        }
        // The argument is read only in onAttach through initArgs. Example: getInstance(1) followed
        // by showing the dialog gives state 1, which opens the group page.
        instance.getArguments().putInt("param", t);
        return instance;
    }

    private static PickerDialog newInstance(int t) {
        PickerDialog fragment = new PickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("param", t);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initArgs(getArguments());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rxManager != null) {
            // Dropping the subscriptions here stops bus callbacks from touching a viewPager whose
            // view is gone; onCreateView makes a new RxManager for the next show.
            rxManager.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must come before the dialog's content is installed, and onCreateView runs before that
        // happens.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A colour of 0 is fully transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_style);
        rxManager = new RxManager();
        View view = inflater.inflate(R.layout.dialog_picker_layout, container, false);
        initWidget(view);
        registerEvent();
        return view;
    }

    private void registerEvent() {
        // Every event below must be posted after onCreateView and before onDestroyView, since the
        // subscriptions exist only in that span.
        rxManager.on("event_close_extract", new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismiss();
            }
        });
        rxManager.on("event_result_extract", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload must be a ControlExtractResult, or the cast throws. Example: type
                // "Group" lowercases to "group", the test passes, and the dialog shows page 1;
                // other types show page 0.
                if ("group".endsWith(((ControlExtractResult) o).type.toLowerCase())) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        rxManager.on("event_start_extract", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if ("group".endsWith(((ControlExtractResult) o).type.toLowerCase())) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });

        rxManager.on("event_start_extract_first", new Action1<Object>() {
            @Override
            public void call(Object o) {
                //推迟到下一次消息循环再作为开始抽取事件转发
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        rxManager.post("event_start_extract",o);
                    }
                });
            }
        });
    }

    /**
     * A null bundle leaves state at its previous value, which starts as 0.
     */
    private void initArgs(Bundle bundle) {
        if (bundle != null) {
            // Runs in onAttach, before onCreateView calls initWidget, so the tab check at the end
            // of initWidget sees the value passed to the latest getInstance.
            state = bundle.getInt("param");
        }
    }

    private void initWidget(View view) {
        bg_light = view.findViewById(R.id.bg_light);
        bg_light.setVisibility(View.INVISIBLE);
        rlClose = view.findViewById(R.id.rl_close);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tab = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        items = new ArrayList<>();
        // The order of items sets the page indexes: student is 0 and group is 1, which the tab
        // switches above and below rely on.
        items.add(new Pair<String, Fragment>(getResources().getString(R.string.btn_picker_student), StudentPickerFragment.newInstance().setListener(new StudentPickerFragment.OnActionListener() {
            @Override
            public void onInit() {
                bg_light.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPicking() {
                // The animation is cleared as well as the view hidden, so the rotation does not
                // keep running off screen during a new pick.
                bg_light.clearAnimation();
                bg_light.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResult() {
                startAnnimation();
            }
        })));
        items.add(new Pair<String, Fragment>(getResources().getString(R.string.btn_picker_group), GroupPickerFragment.newInstance().setListener(new GroupPickerFragment.OnActionListener() {
            @Override
            public void onInit() {
                bg_light.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPicking() {
                bg_light.clearAnimation();
                bg_light.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResult() {
                startAnnimation();
            }
        })));

        // The limit is 2, which keeps both child fragments alive, so switching tabs does not
        // recreate a page in the middle of a pick.
        viewPager.setOffscreenPageLimit(items.size());
        viewPager.setAdapter(new PickerAdapter(getChildFragmentManager()));
        tab.setupWithViewPager(viewPager);
        // Only 1 changes the page; any other value leaves the pager on page 0.
        if (state == 1) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Map<String, String> dataMap = new HashMap<>();
        LanServer.getInstance().sendMsgToTeacherDirect(LanServer.EVENT_CLOSE_EXTRACT, dataMap);
    }

    /**
     * Spins the light one full turn every 10 s, repeating until a child reports onPicking.
     */
    private void startAnnimation(){
        bg_light.setVisibility(View.VISIBLE);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(10000);// 设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
        rotateAnimation.setRepeatMode(Animation.RESTART);
        LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
        rotateAnimation.setInterpolator(lin);
        bg_light.startAnimation(rotateAnimation);
    }

    /**
     * Reads the items list that initWidget builds before it sets this adapter.
     */
    private class PickerAdapter extends FragmentPagerAdapter {
        PickerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position).second;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).first;
        }
    }
}
