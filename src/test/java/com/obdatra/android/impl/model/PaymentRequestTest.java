/*
 * Checks request signing: the string SignatureUtil builds from parameters, the SHA-256 helper, the
 * hmac PaymentRequest adds for an action, and how ChannelConfig treats a merchant-supplied hmac or
 * a missing key.
 */
package com.obdatra.android.impl.model;

import static org.junit.Assert.assertEquals;

import android.digest.DigestUtil;

import com.obdatra.android.impl.error.ChannelException;
import com.obdatra.android.impl.sign.SignatureUtil;
import com.obdatra.android.sdk.SdkPayRequest;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentRequestTest {

    @Test
    public void signStringSortsAndSkipsHmacAndEmptyValues() {
        Map<String, String> params = new HashMap<String, String>();
        // The expected string shows the rules: keys sorted by name, hmac and the empty mp left
        // out, and the spaces around O-1 trimmed.
        params.put("orderNo", " O-1 ");
        params.put("amount", "100");
        params.put("hmac", "ignored");
        params.put("mp", "");
        params.put("merchantNo", "M001");
        assertEquals("amount=100&merchantNo=M001&orderNo=O-1", SignatureUtil.toSignString(params));
    }

    @Test
    public void sha256HexGivesKnownDigest() {
        // The expected hex is the well-known SHA-256 digest of abc.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                DigestUtil.sha256Hex("abc"));
    }

    @Test
    public void toJsonObjectSignsTheActionFieldsWithTheKey() throws Exception {
        PaymentRequest request = request();
        JSONObject json = request.toJsonObject(ActionType.ConfirmAction);
        // For ConfirmAction the signed fields are merchantNo, orderNo, otp and trxNo, sorted, with
        // the key appended straight after the string; country is set but is not among them, and
        // the key itself must not appear in the JSON.
        String expected = DigestUtils.sha256Hex("merchantNo=M001&orderNo=O-1&otp=123456&trxNo=T-9" + "secret");
        assertEquals(expected, json.getString("hmac"));
        assertEquals("123456", json.getString("otp"));
        assertEquals(false, json.has("merchantKey"));
    }

    @Test
    public void merchantHmacIsKeptWithApiType001() throws Exception {
        SdkPayRequest sdkRequest = new SdkPayRequest();
        sdkRequest.setMerchantNo("M001");
        sdkRequest.setPayServerUrl("http://127.0.0.1:1/");
        sdkRequest.setCountry("ID");
        sdkRequest.setHmac("merchant-hmac");
        // ChannelConfig gets null for its other arguments; with an hmac and no key the merchant's
        // own hmac is sent unchanged and apiType is 001.
        JSONObject json = new ChannelConfig(null, sdkRequest, null).createBaseRequest(sdkRequest)
                .toJsonObject(ActionType.ListChannelAction);
        assertEquals("merchant-hmac", json.getString("hmac"));
        assertEquals("001", json.getString("apiType"));
    }

    @Test(expected = ChannelException.class)
    public void configWithoutKeyOrHmacIsRefused() throws Exception {
        SdkPayRequest sdkRequest = new SdkPayRequest();
        sdkRequest.setMerchantNo("M001");
        sdkRequest.setPayServerUrl("http://127.0.0.1:1/");
        sdkRequest.setCountry("ID");
        // Neither merchantKey nor hmac is set, so the constructor throws ChannelException.
        new ChannelConfig(null, sdkRequest, null);
    }

    private static PaymentRequest request() {
        PaymentRequest request = new PaymentRequest();
        request.setMerchantNo("M001");
        request.setMerchantKey("secret");
        request.setOrderNo("O-1");
        request.setCountry("ID");
        request.setOtp("123456");
        request.setTrxNo("T-9");
        return request;
    }
}
