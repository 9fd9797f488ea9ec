/*
 * Stand-in for play-services-wallet's TransactionInfo (package com.google.android.gms.wallet), which
 * no registry here serves. It holds the price the app builds for braintree's GooglePaymentRequest:
 * newBuilder().setTotalPrice(..).setCurrencyCode(..).setTotalPriceStatus(..).build(); the getters
 * are the ones GooglePaymentRequest reads. Nothing is paid through it.
 */
package com.google.android.gms.wallet;

public final class TransactionInfo {

    private String totalPrice;
    private String currencyCode;
    private int totalPriceStatus;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getTotalPriceStatus() {
        return totalPriceStatus;
    }

    public static final class Builder {

        private final TransactionInfo info = new TransactionInfo();

        private Builder() {
        }

        public Builder setTotalPrice(String totalPrice) {
            info.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            info.currencyCode = currencyCode;
            return this;
        }

        public Builder setTotalPriceStatus(int totalPriceStatus) {
            info.totalPriceStatus = totalPriceStatus;
            return this;
        }

        public TransactionInfo build() {
            return info;
        }
    }
}
