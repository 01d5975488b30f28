/*
 * Starts identity verification, with or without an SMS code; results are reported to a VerifyView.
 */
package com.alrolio.tftc.rlfr.real;

public interface VerifyPresenter {
    void verifyIdentity(String name, String idenNo, String tradePwd, int idenType);
    void verifyIdentityBySms(String name, String idenNo, String tradePwd, String pcode, int idenType);
}
