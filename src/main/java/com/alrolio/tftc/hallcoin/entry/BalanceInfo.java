/*
 * Value object for an account balance: available, frozen and total amounts plus interest,
 * borrowed, net-asset, margin and risk-rate figures. All are set through a constructor and read
 * through getters.
 */
package com.alrolio.tftc.hallcoin.entry;

public class BalanceInfo {
    private double available;
    private double frozen;
    private double total;
    // 利息
    private double interest;
    // 已借
    private double borrowed;
    // 净值
    private double netAsset;
    // 保证金
    private double margin;
    private boolean locked=false;

    // 风险率
    private double riskRate;


    /**
     * Zeroes the seven amounts explicitly; riskRate and locked keep their field defaults of 0.0
     * and false.
     */
    public BalanceInfo() {
        this.available = 0;
        this.frozen = 0;
        this.total = 0;
		this.interest = 0;
		this.borrowed = 0;
		this.netAsset = 0;
		this.margin = 0;
    }

	/**
	 * Stores every argument as given with no checks, so total is not tied to available plus
	 * frozen.
	 */
	public BalanceInfo(double available, double frozen, double total,
			double interest, double borrowed, double netAsset, double margin,
			double riskRate) {
		this.available = available;
		this.frozen = frozen;
		this.total = total;
		this.interest = interest;
		this.borrowed = borrowed;
		this.netAsset = netAsset;
		this.margin = margin;
		this.riskRate = riskRate;
	}

	public double getNetAsset() {
		return netAsset;
	}

	public double getAvailable() {
        return available;
    }

    public double getFrozen() {
        return frozen;
    }

    public double getTotal() {
        return total;
    }

	public double getBorrowed() {
		return borrowed;
	}

}
