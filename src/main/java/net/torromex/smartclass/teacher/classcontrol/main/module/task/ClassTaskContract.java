/*
 * Declares the view, model and presenter roles of the class-task screen; the presenter role
 * declares no methods.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.task;

import android.content.Context;

public interface ClassTaskContract {

    interface View{
        Context getContext();
    }

    interface Model{
        void clear();
    }

    interface Presenter{

    }

}
