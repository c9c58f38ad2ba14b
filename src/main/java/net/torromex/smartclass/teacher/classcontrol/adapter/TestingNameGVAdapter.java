package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;

import java.util.List;

/**
 * Name grids of the answer statistics (right, wrong, unanswered); the same grid as
 * IncomprehensionAdapter.
 */
public class TestingNameGVAdapter extends IncomprehensionAdapter {

    public TestingNameGVAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
