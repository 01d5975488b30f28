/*
 * Calls the recovery screens make: checkAccount with the type the first screen picks, 1 or 2, and
 * resetPassword with the entered codes, both passwords and the account.
 */
package com.alrolio.tftc.rlfr.forgetpwd;

public interface ForgetPwdPresenter {

    public void checkAccount(int type, String mobile);

    public void resetPassword(String gCode, String pCode, String password, String rePassword, String mobile);
}
