/*
 * Plain holder whose public fields the constructor leaves null; toString prints both fields for
 * logs.
 */
package com.tormerix.pboc;

/**
 * A candidate payment application of the card: its AID (hex) and label.
 */
public class PaymentApplication {
    public String AID;
    public String label;

    public PaymentApplication() {
    }

    @Override
    public String toString() {
        return "PaymentApplication{AID=" + AID + ", label=" + label + "}";
    }
}
