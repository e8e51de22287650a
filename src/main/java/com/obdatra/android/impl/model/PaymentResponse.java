/*
 * Carries a gateway reply: the transaction ids, status and error fields, user instructions, codes,
 * the lists of card and bank options, and the order details. parse is the only way in. It
 * re-serializes the JSONObject to text, and Gson maps each key to the field named in its
 * @SerializedName, leaving absent keys null and ignoring unknown ones. Only some fields have
 * getters, while toString prints every mapped field.
 */
package com.obdatra.android.impl.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

/**
 *  Payment Response Model
 */

public class PaymentResponse {
    /**
     * Static, so Gson neither reads nor writes it.
     */
    static String tag = "PaymentResponse";
    @SerializedName("txid")
    private String txid;
    @SerializedName("status")
    private String status;
    @SerializedName("errorCode")
    private String errorCode;
    @SerializedName("errorText")
    private String errorText;
    @SerializedName("amount")
    private String amount;
    @SerializedName("interactionType")
    private String interactionType;
    @SerializedName("authType")
    private String authType;
    @SerializedName("instructions")
    private String instructions;
    @SerializedName("paymentCode")
    private String paymentCode;
    @SerializedName("shortCode")
    private String shortCode;
    /**
     * Stays null, not empty, when the reply has no vrCardTypes key, so callers must check for null
     * before iterating; the same holds for bankPayAtTypes.
     */
    @SerializedName("vrCardTypes")
    private List<String> vrCardTypes;
    @SerializedName("bankPayAtTypes")
    private List<String> bankPayAtTypes;
    @SerializedName("trxTimeout")
    private String trxTimeout;
    @SerializedName("merchantNo")
    private String merchantNo;
    @SerializedName("orderNo")
    private String orderNo;
    @SerializedName("productName")
    private String productName;
    @SerializedName("trxNo")
    private String trxNo;
    @SerializedName("merchantName")
    private String merchantName;
    /**
     * The hmac received from the reply is stored as is, and nothing in this class checks it
     * against the other fields.
     */
    @SerializedName("hmac")
    private String signature;
    @SerializedName("orderStatus")
    private String orderStatus;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getInteractionType() {
        return interactionType;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public List<String> getVrCardTypes() {
        return vrCardTypes;
    }

    public List<String> getBankPayAtTypes() {
        return bankPayAtTypes;
    }

    public String getTrxNo() {
        return trxNo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getTrxTimeout() {
        return trxTimeout;
    }

    public String getShortCode() {
        return shortCode;
    }

    /**
     * txid, status, amount, authType, merchantNo, orderNo, productName and the hmac have no
     * getters, so this text is the only place they surface.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PaymentResponse{");
        sb.append("txid='").append(txid).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", errorCode='").append(errorCode).append('\'');
        sb.append(", errorText='").append(errorText).append('\'');
        sb.append(", amount='").append(amount).append('\'');
        sb.append(", interactionType='").append(interactionType).append('\'');
        sb.append(", authType='").append(authType).append('\'');
        sb.append(", instructions='").append(instructions).append('\'');
        sb.append(", paymentCode='").append(paymentCode).append('\'');
        sb.append(", shortCode='").append(shortCode).append('\'');
        sb.append(", vrCardTypes=").append(vrCardTypes);
        sb.append(", bankPayAtTypes=").append(bankPayAtTypes);
        sb.append(", merchantNo='").append(merchantNo).append('\'');
        sb.append(", orderNo='").append(orderNo).append('\'');
        sb.append(", productName='").append(productName).append('\'');
        sb.append(", trxNo='").append(trxNo).append('\'');
        sb.append(", merchantName='").append(merchantName).append('\'');
        sb.append(", hmac='").append(signature).append('\'');
        sb.append(", orderStatus='").append(orderStatus).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Passing null throws NullPointerException on toString. Values of the wrong JSON type make
     * Gson throw during mapping.
     */
    public static PaymentResponse parse(JSONObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), PaymentResponse.class);
    }

}
