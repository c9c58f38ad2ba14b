package net.torromex.smartclass.teacher.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.main.ClassConsole;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainActivity;
import net.torromex.smartclass.teacher.iot.module.ac.ControlACModel;
import net.torromex.smartclass.teacher.iot.module.light.ControlLightModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a tablet: from the class console, the room's environment and its devices. The stand-in
 * keeps each device's state; a later read (the screen opened again) shows what the commands did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlJobsTest {
    private ClassMainActivity console;

    @Before
    public void fresh() {
        AppFlow.freshServer();
    }

    @After
    public void leave() {
        AppFlow.closeScreens();
    }

    /** The console's environment entry, when it shows, opens the control screen with its readings and tabs loaded. */
    private ControlActivity control() throws Exception {
        AppFlow.waitUntil(() -> console.findViewById(R.id.btn_control).getVisibility() == View.VISIBLE, 8000);
        console.findViewById(R.id.btn_control).performClick();
        ControlActivity control = AppFlow.follow(ControlActivity.class, 5000);
        AppFlow.waitUntil(() -> control.findViewById(R.id.rl_env).getVisibility() == View.VISIBLE
                && rows(control, 0, R.id.control_scene_recycler) == 2 && rows(control, 1, R.id.control_light_recycler) == 2
                && rows(control, 2, R.id.control_curtain_recycler) == 2
                && page(control, 3) != null && !"".equals(text(page(control, 3), R.id.tv_temp)), 8000);
        return control;
    }

    /** The view of a tab: 0 scenes, 1 lights, 2 curtains, 3 air conditioner. */
    private static View page(ControlActivity control, int tab) {
        return ((FragmentPagerAdapter) ((ViewPager) control.findViewById(R.id.viewpager)).getAdapter()).getItem(tab).getView();
    }

    private static int rows(ControlActivity control, int tab, int list) {
        View page = page(control, tab);
        return page == null ? 0 : ((RecyclerView) page.findViewById(list)).getChildCount();
    }

    /**
     * Shows a tab, as the teacher's swipe to it does. The lights and the air conditioner then load
     * their devices again; the teacher sees that answer before a tap.
     */
    private static View show(ControlActivity control, int tab) throws Exception {
        List<?> devices = tab == 1 ? ControlLightModel.getInstance().getLights() : tab == 3 ? ControlACModel.getInstance().getACs() : null;
        Object shown = devices == null ? null : devices.get(0);
        ((ViewPager) control.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        AppFlow.waitUntil(() -> devices == null || devices.get(0) != shown, 5000);
        return page(control, tab);
    }

    /** The row of a list that shows the text. */
    private static View row(View page, int list, String text) {
        RecyclerView rv = page.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (Screens.visibleTexts(rv.getChildAt(i)).toString().contains(": " + text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + Screens.visibleTexts(rv));
    }

    /** A finger's tap: the view is pressed while it is clicked. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        AppFlow.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A device of room A301 as the stand-in holds it now. */
    private static JsonObject stored(String path, String code) {
        for (JsonElement box : JsonParser.parseString(AppFlow.server().table("boxes")).getAsJsonArray()) {
            if ("B-301".equals(box.getAsJsonObject().get("boxId").getAsString())) {
                for (JsonElement d : box.getAsJsonObject().getAsJsonObject("iot").getAsJsonArray(path)) {
                    JsonObject o = d.getAsJsonObject();
                    if (code.equals(o.has("code") ? o.get("code").getAsString() : o.get("type").getAsString())) {
                        return o;
                    }
                }
            }
        }
        throw new AssertionError(code);
    }

    private static int metric(String code, String metricId) {
        for (JsonElement m : stored("devices", code).getAsJsonArray("metricList")) {
            if (metricId.equals(m.getAsJsonObject().get("metricDefinitionId").getAsString())) {
                return m.getAsJsonObject().get("value").getAsInt();
            }
        }
        throw new AssertionError(metricId);
    }

    private static void waitFor(String code, String metricId, int value) throws Exception {
        AppFlow.waitUntil(() -> metric(code, metricId) == value, 5000);
    }

    @Test
    public void theRoomIsReadAndEachDeviceDoesWhatItIsTold() throws Exception {
        console = ClassConsole.open("2.3 Linked lists");
        ClassPeer pc = new ClassPeer().join("join_group", "1001_teacherRoom_801", "switch_auto_scene");
        ControlActivity control = control();
        assertEquals("23", AppFlow.text(control, R.id.tv_temp));
        assertEquals("46%", AppFlow.text(control, R.id.tv_wet));
        assertEquals("18", AppFlow.text(control, R.id.tv_pm));
        assertEquals("620", AppFlow.text(control, R.id.tv_co2));
        assertEquals(View.VISIBLE, control.findViewById(R.id.rl_auto).getVisibility());
        Screens.save(control.getWindow().getDecorView(), "control-scenes");

        // lights: the back row on, then all off
        View lights = show(control, 1);
        tap(row(lights, R.id.control_light_recycler, "Back lights").findViewById(R.id.switch_light));
        waitFor("L-2", "BAS_D_01", 1);
        tap(lights.findViewById(R.id.switch_right));
        waitFor("L-1", "BAS_D_01", 0);
        waitFor("L-2", "BAS_D_01", 0);
        // scenes: "Lecture" turns both rows on
        tap(row(show(control, 0), R.id.control_scene_recycler, "Lecture").findViewById(R.id.tv_scene));
        waitFor("L-1", "BAS_D_01", 1);
        waitFor("L-2", "BAS_D_01", 1);
        // curtains: the roller blind (卷帘) opens, the curtain (窗帘) closes
        View curtains = show(control, 2);
        tap(row(curtains, R.id.control_curtain_recycler, "卷帘").findViewById(R.id.switch_left));
        AppFlow.waitUntil(() -> stored("curtains", "2").get("status").getAsInt() == 1, 5000);
        tap(row(curtains, R.id.control_curtain_recycler, "窗帘").findViewById(R.id.switch_right));
        AppFlow.waitUntil(() -> stored("curtains", "1").get("status").getAsInt() == 0, 5000);
        // air conditioner: on, heating, one degree up
        View ac = show(control, 3);
        tap(ac.findViewById(R.id.switch_left));
        waitFor("AC-1", "BAS_KT_01", 1);
        tap(ac.findViewById(R.id.switch_hot));
        waitFor("AC-1", "BAS_KT_03", 1);
        tap(ac.findViewById(R.id.btn_control_add));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("AC-1", "BAS_KT_02", 27);
        assertTrue(((CompoundButton) ac.findViewById(R.id.switch_left)).isChecked());
        ac.jumpDrawablesToCurrentState(); // the radios' check animations, finished as the teacher sees them
        Screens.save(control.getWindow().getDecorView(), "control-ac");
        // the automatic scene off: the room hears it
        CompoundButton auto = control.findViewById(R.id.switch_auto);
        assertTrue(auto.isChecked());
        tap(auto);
        assertFalse(new JSONObject(pc.await("switch_auto_scene", 5000)).getBoolean("open"));
        pc.close();

        // opened again, the screen reads what the room now is
        control.findViewById(R.id.view_head2_ll_return).performClick();
        AppFlow.idle();
        control = control();
        View again = show(control, 1);
        assertTrue(((CompoundButton) row(again, R.id.control_light_recycler, "Front lights").findViewById(R.id.switch_light)).isChecked());
        assertTrue(((CompoundButton) row(again, R.id.control_light_recycler, "Back lights").findViewById(R.id.switch_light)).isChecked());
        again = show(control, 3);
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_left)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_hot)).isChecked());
        assertEquals("27", text(again, R.id.tv_temp));
        assertFalse(((CompoundButton) control.findViewById(R.id.switch_auto)).isChecked());
    }

    @Test
    public void theTemperatureStaysInItsRange() throws Exception {
        console = ClassConsole.open("2.3 Linked lists");
        View ac = show(control(), 3);
        tap(ac.findViewById(R.id.switch_left));
        waitFor("AC-1", "BAS_KT_01", 1);
        // pressed past the top of the range: the display stops at 30, and one command follows the last press
        for (int i = 0; i < 6; i++) {
            tap(ac.findViewById(R.id.btn_control_add));
        }
        assertEquals("30", text(ac, R.id.tv_temp));
        assertEquals(26, metric("AC-1", "BAS_KT_02"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("AC-1", "BAS_KT_02", 30);
    }

    /** Heavy PM2.5 while the other readings are mild: the air shows as bad, not normal. */
    @Test
    public void oneDangerousReadingMakesTheAirBad() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        Files.write(seed, data.replace("\"pm25\": 18,", "\"pm25\": 300,").getBytes(StandardCharsets.UTF_8));
        System.setProperty("classroom.seed", seed.toString());
        try {
            AppFlow.freshServer();
        } finally {
            System.clearProperty("classroom.seed");
        }
        console = ClassConsole.open("2.3 Linked lists");
        ControlActivity control = control();
        assertEquals("300", AppFlow.text(control, R.id.tv_pm));
        assertEquals(R.drawable.control_main_air_bad,
                shadowOf(((ImageView) control.findViewById(R.id.iv_air)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRoomWithoutDevicesHasNoEntry() throws Exception {
        // room A302 has neither an automatic scene nor smart devices
        console = ClassConsole.open("13800000502", "3.1 TCP");
        AppFlow.waitUntil(() -> console.findViewById(R.id.btn_control).getVisibility() == View.GONE, 8000);
    }
}
