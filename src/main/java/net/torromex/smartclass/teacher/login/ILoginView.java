/*
 * Login view contract that supplies the entered user name and password and can clear the password.
 */
package net.torromex.smartclass.teacher.login;

import net.torromex.smartclass.teacher.base.IBaseView;

public interface ILoginView extends IBaseView {
    String getUserName();
    String getPassword();
    void clearPassword();
}
