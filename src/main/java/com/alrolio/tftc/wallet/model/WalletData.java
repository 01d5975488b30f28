package com.alrolio.tftc.wallet.model;

// The session's wallet slot (UserSession.wallet); nothing reads or fills it yet.
public class WalletData {
}
