package com.obdatra.android.impl.error;

/**
 * Checked exception for an empty channel code or a channel configuration that fails validation.
 */
public class ChannelException extends java.lang.Exception { public ChannelException(String message) { super(message); } }
