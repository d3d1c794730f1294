/*
 * Holds up to two electronic-cash balances, each with its currency, as extras on a wrapped Intent.
 * Each setter writes a currency and an int amount together and returns this for chaining.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputECBalance extends BaseDecoration {
    public final static String BALANCE = "balance";
    public final static String CURRENCY_TYPE = "currency";
    public final static String SECOND_BALANCE = "sec_balance";
    public final static String SECOND_CURRENCY_TYPE = "second_currency";

    public OutputECBalance() {
        super(new Intent());
    }

    public OutputECBalance(Intent intent) {
        super(intent);
    }

    /**
     * The balance is stored as an int, while OutputPBOCResult stores a String under the same
     * "balance" key, so reading it through the other class's getter yields that getter's default,
     * not the value.
     */
    public OutputECBalance setECBalance(String currency, int balance) {
        this.intent.putExtra(CURRENCY_TYPE, currency);
        this.intent.putExtra(BALANCE, balance);
        return this;
    }

    public OutputECBalance setSecondECBalance(String currency, int balance) {
        this.intent.putExtra(SECOND_CURRENCY_TYPE, currency);
        this.intent.putExtra(SECOND_BALANCE, balance);
        return this;
    }

    /**
     * Returns 0 when no balance was set, which cannot be told apart from a real zero balance.
     */
    public int getECBalance() {
        return this.intent.getIntExtra(BALANCE, 0);
    }

    public int getSecondECBalance() {
        return this.intent.getIntExtra(SECOND_BALANCE, 0);
    }

    public String getCurrencyType() {
        return this.intent.getStringExtra(CURRENCY_TYPE);
    }

    public String getSecondCurrencyType() {
        return this.intent.getStringExtra(SECOND_CURRENCY_TYPE);
    }
}
