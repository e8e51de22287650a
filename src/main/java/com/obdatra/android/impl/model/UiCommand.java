/*
 * Nine UI commands: show screens, show or hide progress, show errors, report back press.
 */
package com.obdatra.android.impl.model;

/**
 * Command sent to the UI
 */
public enum UiCommand {
    ShowWebView,
    ShowPayReq,
    ShowPayRsp,
    ShowPayOtp,
    ShowChannelList,
    ShowInprogressDialog,
    HideInprogressDialog,
    ShowErrorDialog,
    EventBackPressed
}
