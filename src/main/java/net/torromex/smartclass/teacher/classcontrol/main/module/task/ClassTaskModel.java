/*
 * Keeps one lazily created, shared model for the class-task screen, which fetches the
 * APIServiceManage instance when constructed.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.task;

import net.torromex.smartclass.teacher.net.APIServiceManage;

public class ClassTaskModel implements ClassTaskContract.Model {

    private static ClassTaskModel instance;
    private APIServiceManage apiServiceManage;

    private ClassTaskModel() {
        apiServiceManage = APIServiceManage.getInstance();
    }

    public static ClassTaskModel getInstance() {
        if (instance == null) {
            // Double-checked lock: of the callers that find instance null, only the first to enter
            // the lock creates it.
            synchronized (ClassTaskModel.class) {
                if (instance == null) {
                    instance = new ClassTaskModel();
                }
            }
        }
        return instance;
    }

    @Override
    public void clear() {
        // Nulling the static field makes the next getInstance() build a new model.
        instance = null;
    }

}
