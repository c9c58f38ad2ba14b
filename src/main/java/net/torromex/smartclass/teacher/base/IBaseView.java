/*
 * View callbacks for network errors, progress bars, and navigating with a BasePojo result.
 */
package net.torromex.smartclass.teacher.base;

public interface IBaseView<T extends BasePojo> {
    void showNetError();

    void showProcessBar();

    void hideProcessBar();

    void startNextActivity(T data);
}
