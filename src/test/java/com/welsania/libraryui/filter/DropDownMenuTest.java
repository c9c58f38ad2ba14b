/*
 * Drives DropDownMenu through its child views with the two adapters the teacher screens use. Child
 * 0 is the tab row, and child 1 is the drop-down, which holds one panel per tab. The shared
 * listener records each report as "position,title,urlValue". Like the screens, it also puts the
 * title on the tab and closes the menu, so the tests check both what is reported and what the menu
 * then shows. JUnit builds a new instance for each test, so every test gets its own menu and its
 * own empty record.
 */
package com.welsania.libraryui.filter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quamenix.info.libraryapi.net.bean.RoomBean;
import com.quamenix.info.libraryapi.net.bean.RoomsBean;
import com.quamenix.info.libraryapi.net.bean.TypeBean;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.torromex.smartclass.teacher.homework.adapter.HomeworkDropMenuAdapter;
import net.torromex.smartclass.teacher.main.adapter.SupervisionDropMenuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The filter bars of the homework and supervision screens: tabs open their list, a choice is
 * reported, shown as the tab's title and closes the drop-down (as the screens' listeners do).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DropDownMenuTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DropDownMenu menu = new DropDownMenu(context);
    private final List<String> done = new ArrayList<>();
    private final OnFilterDoneListener listener = new OnFilterDoneListener() {
        @Override
        public void onFilterDone(int position, String positionTitle, String urlValue) {
            done.add(position + "," + positionTitle + "," + urlValue);
            menu.setPositionIndicatorText(position, positionTitle);
            menu.close();
        }
    };

    private ViewGroup tabs() {
        return (ViewGroup) menu.getChildAt(0);
    }

    private ViewGroup dropDown() {
        return (ViewGroup) menu.getChildAt(1);
    }

    /**
     * Clicks a row without a row view; the id comes from the list's adapter, as a real click would
     * pass it.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void tabShowsItsListAndAChoiceIsReportedAndCloses() {
        // The url value reported is the chosen TypeBean's number, so the rows picked while
        // building report -1.
        menu.setMenuAdapter(new HomeworkDropMenuAdapter(context, new String[]{"全部班级", "全部状态"},
                Arrays.asList(new TypeBean(-1, "全部班级"), new TypeBean(12, "一班")),
                Arrays.asList(new TypeBean(-1, "全部状态"), new TypeBean(4, "退回")), listener));
        // Building the lists picks their first rows.
        assertEquals("[0,全部班级,-1, 1,全部状态,-1]", done.toString());
        assertEquals(View.GONE, dropDown().getVisibility());

        // Opening tab 1 shows only its own panel while tab 0's panel stays gone, and a second
        // click on the same tab closes the drop-down.
        tabs().getChildAt(1).performClick();
        assertEquals(View.VISIBLE, dropDown().getVisibility());
        assertEquals(View.GONE, dropDown().getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, dropDown().getChildAt(1).getVisibility());
        tabs().getChildAt(1).performClick();
        assertEquals(View.GONE, dropDown().getVisibility());

        tabs().getChildAt(1).performClick();
        click((ListView) dropDown().getChildAt(1), 1);
        // This is index 2 because the two reports made while building come first.
        assertEquals("1,退回,4", done.get(2));
        assertEquals("退回", ((TextView) tabs().getChildAt(1)).getText().toString());
        assertEquals(View.GONE, dropDown().getVisibility());
    }

    private static RoomBean room(int id) {
        RoomBean room = new RoomBean();
        room.roomId = id;
        room.roomName = id + "室";
        return room;
    }

    @Test
    public void buildingChoiceListsItsRoomsAndARoomIsReported() {
        RoomsBean building = new RoomsBean();
        building.buildingName = "一号楼";
        building.rooms = Arrays.asList(room(101), room(102));
        menu.setMenuAdapter(new SupervisionDropMenuAdapter(context, Arrays.asList(building), 0, listener));

        tabs().getChildAt(0).performClick();
        ViewGroup lists = (ViewGroup) dropDown().getChildAt(0);
        ListView left = (ListView) lists.getChildAt(0);
        ListView right = (ListView) lists.getChildAt(1);
        // Before a building is picked, the room list holds one row; after the building at left row
        // 1 is picked, it holds that building's two rooms.
        assertEquals(1, right.getCount());
        click(left, 1);
        assertEquals(2, right.getCount());
        click(right, 1);
        // Picking the building reported nothing; picking the room reports tab 0, the room's name
        // and its id as the url value.
        assertEquals("[0,102室,102]", done.toString());
        assertEquals("102室", ((TextView) tabs().getChildAt(0)).getText().toString());
        assertEquals(View.GONE, dropDown().getVisibility());
    }
}
