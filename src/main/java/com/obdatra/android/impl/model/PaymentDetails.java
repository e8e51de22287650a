package com.obdatra.android.impl.model;

import com.google.gson.annotations.SerializedName;

/**
 * Input data for some pay channel like email, msisdn, voucher data etc.
 */
public class PaymentDetails {
    /**
     * MSISDN. for msisdn interact type.
     */
    @SerializedName("payerMobileNo")
    private String payerMobileNo;

    /**
     * Payer email. for email interact type.
     */
    @SerializedName("payerEmail")
    private String payerEmail;

    /**
     * Some channel Voucher code from payer
     */
    @SerializedName("voucherCode")
    private String voucherCode;

    /**
     * Some channel Voucher PIN code to payer input
     */
    @SerializedName("voucherPin")
    private String voucherPin;

    /**
     * User UA data
     */
    @SerializedName("userAgent")
    private String userAgent;

    /**
     * These fields have SerializedName but no Expose, so they serialize only with a Gson that does
     * not require Expose.
     */
    @SerializedName("bankPayAt")
    private String bankPayAt;

    @SerializedName("vrCardType")
    private String vrCardType;

    public String getPayerMobileNo() {
        return payerMobileNo;
    }

    public void setPayerMobileNo(String payerMobileNo) {
        this.payerMobileNo = payerMobileNo;
    }

    public String getPayerEmail() {
        return payerEmail;
    }

    public void setPayerEmail(String payerEmail) {
        this.payerEmail = payerEmail;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getVoucherPin() {
        return voucherPin;
    }

    public void setVoucherPin(String voucherPin) {
        this.voucherPin = voucherPin;
    }

    /**
     * There is no setter, so this stays null unless it is filled by deserialization.
     */
    public String getUserAgent() {
        return userAgent;
    }

    public String getBankPayAt() {
        return bankPayAt;
    }

    public void setBankPayAt(String bankPayAt) {
        this.bankPayAt = bankPayAt;
    }

    public String getVrCardType() {
        return vrCardType;
    }

    public void setVrCardType(String vrCardType) {
        this.vrCardType = vrCardType;
    }
}
