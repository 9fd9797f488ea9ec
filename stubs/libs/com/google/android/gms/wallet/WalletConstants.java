/*
 * Stand-in for play-services-wallet's WalletConstants (package com.google.android.gms.wallet), which
 * no registry here serves: the one constant the app uses, marking a price as the final total.
 */
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int TOTAL_PRICE_STATUS_FINAL = 3;

    private WalletConstants() {
    }
}
