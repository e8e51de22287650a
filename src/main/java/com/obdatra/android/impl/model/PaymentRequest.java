/*
 * Collects the merchant, order and payment fields of one request, signs a chosen subset of them,
 * and produces either a Gson-built JSONObject or a URL-encoded query string. Callers fill fields
 * through the setters, set merchantKey, then call toJsonObject with an action or call
 * buildSignedQuery. Each action has its own builder that picks the fields to sign. SignatureUtil
 * turns those fields into a sorted key=value string, and DigestUtil.sha256Hex digests it with
 * merchantKey appended. The result is cached in signature, which both serialization paths share,
 * so the first signing decides the hmac for every later output of the same instance.
 */
package com.obdatra.android.impl.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.digest.DigestUtil;
import com.obdatra.android.impl.sign.SignatureUtil;

/**
 * Payment Request Model
 */
public class PaymentRequest {

	private String logTag = "PaymentRequest";

	@SerializedName("merchantNo")
	private String merchantNo;
	@SerializedName("orderNo")
	private String orderNo;
	@SerializedName("amount")
	private String amount;
	@SerializedName("cur")
	private String currency;
	@SerializedName("productName")
	private String productName;
	@SerializedName("mp")
	private String payMethod;
	@SerializedName("notifyUrl")
	private String notifyUrl;
	@SerializedName("frpCode")
	private String frpCode;
	@SerializedName("orderPeriod")
	private String orderPeriod;
	@SerializedName("payerLoginName")
	private String payerLoginName;
	@SerializedName("country")
	private String country;
	@SerializedName("lang")
	private String lang;
	/**
	 * Serialized as hmac. Once it is non-empty, computeHmac and computeActionHmac return it
	 * unchanged, so signing a second action on the same instance reuses the first digest unless
	 * setHmac clears it.
	 */
	@SerializedName("hmac")
	private String signature;
	@SerializedName("apiType")
	private String apiType;
	@SerializedName("paymentParam")
	private PaymentDetails paymentParam;
	@SerializedName("otp")
	private String otp;
	@SerializedName("trxNo")
	private String trxNo;

	/**
	 * Being transient, it is left out of the Gson output. It is used only as the suffix of the
	 * sign string before digesting, and toString masks it.
	 */
	transient String merchantKey;

	public void setMerchantKey(String merchantKey) {
		this.merchantKey = merchantKey;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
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

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setFrpCode(String frpCode) {
		this.frpCode = frpCode;
	}

	public void setOrderPeriod(String orderPeriod) {
		this.orderPeriod = orderPeriod;
	}

	public void setPayerLoginName(String payerLoginName) {
		this.payerLoginName = payerLoginName;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setPaymentParam(PaymentDetails paymentDetails) {
		this.paymentParam = paymentDetails;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public void setTrxNo(String trxNo) {
		this.trxNo = trxNo;
	}

	/**
	 * Null and empty values are skipped, so an unset field drops out of the sign string rather
	 * than appearing as "key=". A null map makes the call do nothing.
	 */
	private void putIfPresent(Map<String, String> params, String key, String value) {
		if (params == null) {
			return;
		}
		if (!TextUtils.isEmpty(value)) {
			params.put(key, value);
		}
	}

	/**
	 * Each build*Params method returns a fresh map of the fields signed for one action, keyed by
	 * the same names the JSON uses.
	 */
	private Map<String, String> buildCountryParams() {
		Map<String, String> params = new HashMap<String, String>();
		putIfPresent(params, "merchantNo", merchantNo);
		putIfPresent(params, "country", country);
		return params;
	}

	private Map<String, String> buildInitParams() {
		Map<String, String> params = new HashMap<String, String>();
		putIfPresent(params, "merchantNo", merchantNo);
		putIfPresent(params, "frpCode", frpCode);
		return params;
	}

	private Map<String, String> buildQueryParams() {
		Map<String, String> params = new HashMap<String, String>();
		putIfPresent(params, "merchantNo", merchantNo);
		putIfPresent(params, "orderNo", orderNo);
		return params;
	}

	private Map<String, String> buildConfirmParams() {
		Map<String, String> params = new HashMap<String, String>();
		putIfPresent(params, "merchantNo", merchantNo);
		putIfPresent(params, "orderNo", orderNo);
		putIfPresent(params, "otp", otp);
		putIfPresent(params, "trxNo", trxNo);
		return params;
	}

	/**
	 * This is the signed set for ExecuteAction and for buildSignedQuery. currency, country, lang,
	 * otp and trxNo are never part of it.
	 */
	private Map<String, String> buildExecuteParams() {
		Map<String, String> params = new HashMap<String, String>();
		putIfPresent(params, "merchantNo", merchantNo);
		putIfPresent(params, "orderNo", orderNo);
		putIfPresent(params, "amount", amount);
		putIfPresent(params, "productName", productName);
		putIfPresent(params, "mp", payMethod);
		putIfPresent(params, "notifyUrl", notifyUrl);
		putIfPresent(params, "orderPeriod", orderPeriod);
		putIfPresent(params, "payerLoginName", payerLoginName);
		putIfPresent(params, "frpCode", frpCode);
		// Details contribute dotted keys such as paymentParam.payerEmail. After sorting, these
		// follow payerLoginName because "paye" sorts before "paym".
		if (paymentParam != null) {
			// optional payment details
			putIfPresent(params, "paymentParam.payerMobileNo", paymentParam.getPayerMobileNo());
			putIfPresent(params, "paymentParam.payerEmail", paymentParam.getPayerEmail());
			putIfPresent(params, "paymentParam.voucherCode", paymentParam.getVoucherCode());
			putIfPresent(params, "paymentParam.voucherPin", paymentParam.getVoucherPin());
			putIfPresent(params, "paymentParam.userAgent", paymentParam.getUserAgent());
			putIfPresent(params, "paymentParam.bankPayAt", paymentParam.getBankPayAt());
			putIfPresent(params, "paymentParam.vrCardType", paymentParam.getVrCardType());
		}
		return params;
	}

	/**
	 * Always signs the execute set, whatever action produced any earlier signature. For example,
	 * merchantNo M9 and orderNo A1 with nothing else set give the digest of
	 * "merchantNo=M9&orderNo=A1" followed by merchantKey.
	 */
	private String computeHmac() {
		if (TextUtils.isEmpty(signature)) {
			// sign string
			String signString = SignatureUtil.toSignString(buildExecuteParams());
			Log.i(logTag, ">>>> API签名字符串 for " + ActionType.ExecuteAction);
			signature = DigestUtil.sha256Hex(signString + merchantKey);
			Log.i(logTag, "<<<< Hmac结果=" + signature);
		}

		return signature;
	}

	/**
	 * The action picks the builder. For QueryAction with merchantNo M9 and orderNo A1, the sign
	 * string is "merchantNo=M9&orderNo=A1", and the digest covers that string with merchantKey
	 * appended.
	 */
	private String computeActionHmac(ActionType actionType) {
		if (TextUtils.isEmpty(signature)) {
			// sign string
			String signString = null;
			switch (actionType) {
				case InitAction:
					signString = SignatureUtil.toSignString(buildInitParams());
					break;
				case ExecuteAction:
					signString = SignatureUtil.toSignString(buildExecuteParams());
					break;
				case QueryAction:
					signString = SignatureUtil.toSignString(buildQueryParams());
					break;
				case ConfirmAction:
					signString = SignatureUtil.toSignString(buildConfirmParams());
					break;
				case ListChannelAction:
					signString = SignatureUtil.toSignString(buildCountryParams());
					break;
			}
			Log.i(logTag, ">>>> API签名字符串 for " + actionType);
			signature = DigestUtil.sha256Hex(signString + merchantKey);
			Log.i(logTag, "<<<< Hmac结果=" + signature);
		}

		return signature;
	}

	/**
	 * A non-empty value skips computation in both signing methods. Null or an empty string makes
	 * the next signing call compute a fresh digest.
	 */
	public void setHmac(String signature) {
		this.signature = signature;
	}

	public void setApiType(String apiType) {
		this.apiType = apiType;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PaymentRequest{");
		sb.append("merchantNo='").append(merchantNo).append('\'');
		sb.append(", orderNo='").append(orderNo).append('\'');
		sb.append(", amount='").append(amount).append('\'');
		sb.append(", cur='").append(currency).append('\'');
		sb.append(", productName='").append(productName).append('\'');
		sb.append(", mp='").append(payMethod).append('\'');
		sb.append(", notifyUrl='").append(notifyUrl).append('\'');
		sb.append(", frpCode='").append(frpCode).append('\'');
		sb.append(", orderPeriod='").append(orderPeriod).append('\'');
		sb.append(", payerLoginName='").append(payerLoginName).append('\'');
		sb.append(", country='").append(country).append('\'');
		sb.append(", lang='").append(lang).append('\'');
		sb.append(", hmac='").append(signature).append('\'');
		sb.append(", apiType='").append(apiType).append('\'');
		sb.append(", paymentParam=").append(paymentParam);
		sb.append(", merchantKey='").append(merchantKey == null ? null : "***").append('\'');
		sb.append('}');
		return sb.toString();
	}

	/*
	* Signs the request for the given action and converts it to a Json Object
	* */
	public JSONObject toJsonObject(ActionType actionType) {
		// Signing runs before Gson serializes this object, so the hmac key is present in the JSON.
		// Gson leaves out null fields and the transient merchantKey. If parsing the Gson text
		// throws JSONException, the method returns null.
		JSONObject jsonObject = null;
		signature = computeActionHmac(actionType);
		try {
			String jsonString = new Gson().toJson(this, PaymentRequest.class);
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/**
	 * Builds the query text in a fixed order, not the sorted sign order. The first seven pairs are
	 * always written. The optional five are skipped only when null, so an empty currency still
	 * appears as "cur=".
	 */
	private String buildSignBase() {
		StringBuilder sb = new StringBuilder();
		sb.append("merchantNo=").append(Uri.encode(merchantNo));
		sb.append("&").append("orderNo=").append(Uri.encode(orderNo));
		sb.append("&").append("amount=").append(Uri.encode(amount));
		sb.append("&").append("productName=").append(Uri.encode(productName));
		sb.append("&").append("country=").append(Uri.encode(country));
		sb.append("&").append("frpCode=").append(Uri.encode(frpCode));
		sb.append("&").append("notifyUrl=").append(Uri.encode(notifyUrl));
		// optional parameters are appended only when set
		if (null != currency) sb.append("&").append("cur=").append(Uri.encode(currency));
		if (null != payMethod) sb.append("&").append("mp=").append(Uri.encode(payMethod));
		if (null != orderPeriod) sb.append("&").append("orderPeriod=").append(Uri.encode(orderPeriod));
		if (null != payerLoginName) sb.append("&").append("payerLoginName=").append(Uri.encode(payerLoginName));
		if (null != lang) sb.append("&").append("lang=").append(Uri.encode(lang));
		return sb.toString();
	}

	/**
	 * The appended hmac comes from computeHmac over the raw execute set, not over this encoded
	 * text. country, cur and lang therefore appear in the query without being part of the signed
	 * fields.
	 */
	public String buildSignedQuery() {
		StringBuilder sb = new StringBuilder();
		String signString = buildSignBase();
		String signText = computeHmac();
		sb.append(signString);
		sb.append("&").append("hmac=").append(signText);
		return sb.toString();
	}

}
