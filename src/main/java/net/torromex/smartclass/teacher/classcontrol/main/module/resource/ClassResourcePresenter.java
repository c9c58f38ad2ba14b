/*
 * Binds a class-resource view to the shared ClassResourceModel singleton, which it fetches once at
 * construction.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.resource;

public class ClassResourcePresenter implements ClassResourceContract.Presenter {

    private ClassResourceContract.View view;
    private ClassResourceContract.Model model;

    public ClassResourcePresenter(ClassResourceContract.View view) {
        this.view = view;
        model = ClassResourceModel.getInstance();
    }

}
