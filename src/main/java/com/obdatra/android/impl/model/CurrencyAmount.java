/*
 * Holds a currency code, a display text and a numeric amount that Gson fills from the JSON keys
 * currency, display and amount; the fields are read only through getters.
 */
package com.obdatra.android.impl.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model for Currency Amount
 */
public class CurrencyAmount implements Serializable {
	@Expose
	@SerializedName("currency")
	String currency;
	@Expose
	@SerializedName("display")
	String display;
	@Expose
	@SerializedName("amount")
	Double amount;

	@Override
	public String toString() {
		// Joins the three values with commas, and a missing field prints as "null", so an empty
		// instance gives "null,null,null".
		return getCurrency() + "," + getDisplay() + "," + getAmount();
	}

	public String getCurrency() {
		return currency;
	}

	public String getDisplay() {
		return display;
	}

	public Double getAmount() {
		return amount;
	}
}
