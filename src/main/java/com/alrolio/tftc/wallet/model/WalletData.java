package com.alrolio.tftc.wallet.model;

import java.io.Serializable;

/**
 * The session's wallet; nothing is kept in it yet.
 */
public class WalletData implements Serializable {
}
