/*
 * Binds a class-task view to the shared ClassTaskModel singleton, which it fetches once at
 * construction.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.task;

public class ClassTaskPresenter implements ClassTaskContract.Presenter {

    private ClassTaskContract.View view;
    private ClassTaskContract.Model model;

    public ClassTaskPresenter(ClassTaskContract.View view) {
        this.view = view;
        model = ClassTaskModel.getInstance();
    }

}
