/*
 * Five action kinds: init, execute, query, confirm and listing channels.
 */
package com.obdatra.android.impl.model;

public enum ActionType { InitAction, ExecuteAction, QueryAction, ConfirmAction, ListChannelAction }
