/*
 * A serializable holder of two String fields, fvirtualaddressIsPlatform and
 * fvirtualcointypesPlatform, each with a plain getter and setter and no validation; both read null
 * until set.
 */
package com.alrolio.tftc.wallet.model;

import java.io.Serializable;

public class CoinAddressModel implements Serializable {

	private String fvirtualaddressIsPlatform;
	private String fvirtualcointypesPlatform;

	public String getFvirtualaddressIsPlatform() {
		return fvirtualaddressIsPlatform;
	}

	public String getFvirtualcointypesPlatform() {
		return fvirtualcointypesPlatform;
	}

	public void setFvirtualaddressIsPlatform(String fvirtualaddressIsPlatform) {
		this.fvirtualaddressIsPlatform = fvirtualaddressIsPlatform;
	}

	public void setFvirtualcointypesPlatform(String fvirtualcointypesPlatform) {
		this.fvirtualcointypesPlatform = fvirtualcointypesPlatform;
	}

}
