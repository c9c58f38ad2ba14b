/*
 * Keeps one lazily created, shared model for the class-resource screen, which fetches the
 * APIServiceManage instance when constructed.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.resource;

import net.torromex.smartclass.teacher.net.APIServiceManage;

public class ClassResourceModel implements ClassResourceContract.Model {

    private static ClassResourceModel instance;
    private APIServiceManage apiServiceManage;

    private ClassResourceModel() {
        apiServiceManage = APIServiceManage.getInstance();
    }

    public static ClassResourceModel getInstance() {
        if (instance == null) {
            // Double-checked lock: of the callers that find instance null, only the first to enter
            // the lock creates it.
            synchronized (ClassResourceModel.class) {
                if (instance == null) {
                    instance = new ClassResourceModel();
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
