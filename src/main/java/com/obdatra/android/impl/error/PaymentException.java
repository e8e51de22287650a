/*
 * Checked exception whose only state is the message passed to its constructor.
 */
package com.obdatra.android.impl.error;

public class PaymentException extends Exception {
    public PaymentException(String message) {
        super(message);
    }
}
