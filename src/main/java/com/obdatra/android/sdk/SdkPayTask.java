/*
 * Starts a payment for an SdkPayRequest, with an Android Handler passed along with it.
 */
package com.obdatra.android.sdk;

import android.os.Handler;

public interface SdkPayTask {
    void pay(SdkPayRequest request, Handler aHandler);
}
