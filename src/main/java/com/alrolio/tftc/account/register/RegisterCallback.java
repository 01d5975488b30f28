/*
 * Declares the single callback that receives the registration form values to submit.
 */
package com.alrolio.tftc.account.register;

public interface RegisterCallback {
    void submit(String introUser, String loginName, String countryCode, String password, int loginType, String verfyCode, String extra1, String extra2);
}
