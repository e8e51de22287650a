/*
 * String constants: a request name and the status codes kept in SdkPayResult, where a new result
 * starts at StatusCreated.
 */
package com.obdatra.android.sdk;

public interface SdkPayConstants {
    public static final String ReqestName = "sdk_request";

    public static final String StatusCreated = "102";
    public static final String StatusSuccess = "100";
    public static final String StatusServerError = "101";
    public static final String StatusNetworkError = "401";

}
