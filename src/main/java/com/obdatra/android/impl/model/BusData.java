/*
 * Pairs a UI command with a message string so both travel as one object. The fields are public and
 * mutable, and toString prints both values.
 */
package com.obdatra.android.impl.model;

public class BusData {
    public UiCommand command;
    public String message;

    public BusData(UiCommand command, String message) {
        this.command = command;
        this.message = message;
    }

    public UiCommand getCommand() {
        return command;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BusData{" +
                "command=" + command +
                ", message='" + message + '\'' +
                '}';
    }
}
