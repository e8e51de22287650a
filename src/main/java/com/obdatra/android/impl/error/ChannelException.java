/*
 * Checked exception with a message, raised when channel codes, configuration or payment request
 * data fail checks.
 */
package com.obdatra.android.impl.error;

public class ChannelException extends Exception {
    public ChannelException(String message) {
        super(message);
    }
}
