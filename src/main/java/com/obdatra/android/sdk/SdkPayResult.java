/*
 * Holds the outcome of an SDK payment as strings and can be passed in a Parcel. A result built
 * from a request copies its order number, amount and currency, starts with StatusCreated, and
 * keeps trxNo null until setTrxNo is called. writeToParcel and the Parcel constructor handle the
 * five fields in the same order: status, orderNo, amount, currency, trxNo. Changing the order in
 * one without the other would swap values on read.
 */
package com.obdatra.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class SdkPayResult implements Parcelable {
    private String status;
    private String orderNo;
    private String amount;
    private String currency;
    private String trxNo;



    /**
     * All fields start null.
     */
    public SdkPayResult() {
    }

    /**
     * The request must not be null; its getters are read once here, so later changes to the
     * request do not reach this result.
     */
    public SdkPayResult(SdkPayRequest request) {
        this.status = SdkPayConstants.StatusCreated;
        this.orderNo = request.getOrderNo();
        this.amount = request.getAmount();
        this.currency = request.getCurrency();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTrxNo() {
        return trxNo;
    }

    public void setTrxNo(String trxNo) {
        this.trxNo = trxNo;
    }

    @Override
    public String toString() {
        return "SdkPayResult{" +
                "status='" + status + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", trxNo='" + trxNo + '\'' +
                ", amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.orderNo);
        dest.writeString(this.amount);
        dest.writeString(this.currency);
        dest.writeString(this.trxNo);
    }

    protected SdkPayResult(Parcel in) {
        this.status = in.readString();
        this.orderNo = in.readString();
        this.amount = in.readString();
        this.currency = in.readString();
        this.trxNo = in.readString();
    }

    /**
     * Parcelable needs this static field to rebuild results; createFromParcel uses the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<SdkPayResult> CREATOR = new Parcelable.Creator<SdkPayResult>() {
        @Override
        public SdkPayResult createFromParcel(Parcel source) {
            return new SdkPayResult(source);
        }

        @Override
        public SdkPayResult[] newArray(int size) {
            return new SdkPayResult[size];
        }
    };
}
