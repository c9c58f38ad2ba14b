/*
 * Declares the view, model and presenter roles of the class-resource screen; the presenter role
 * declares no methods.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.resource;

import android.content.Context;

public interface ClassResourceContract {

    interface View{
        Context getContext();
    }

    interface Model{
        void clear();
    }

    interface Presenter{

    }

}
