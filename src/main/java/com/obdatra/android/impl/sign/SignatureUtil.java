/*
 * Builds the canonical string that PaymentRequest digests. It sorts the parameter names, drops
 * hmac and empty entries, and joins the rest as trimmed key=value pairs.
 */
package com.obdatra.android.impl.sign;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignatureUtil {

    /**
     * Joins the non-empty parameters, sorted by key and without "hmac", as key=value pairs separated by "&".
     *
     * @param params the parameters to sign
     * @return the sign string
     */
    public static String toSignString(Map<String, String> params) {
        if (params == null)
            return null;

        List<String> keys = new ArrayList<String>();
        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key))
                continue;
            if (key.equalsIgnoreCase("hmac"))
                continue;
            keys.add(key);
        }

        StringBuilder sb = new StringBuilder();
        // Sorts in String natural order, which is case-sensitive, so uppercase initials come
        // before lowercase ones.
        Collections.sort(keys);
        for (int i = 0, index = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            String v = params.get(k);
            if (TextUtils.isEmpty(v))
                continue;

            v = v.trim();
            // The index counts only pairs actually written, so a skipped empty value never leaves
            // a leading "&". For example, {orderNo=A1, merchantNo=M9, otp=""} gives
            // "merchantNo=M9&orderNo=A1".
            String separator = (index++ == 0) ? "" : "&";
            sb.append(separator + k + "=" + v);
        }

        return sb.toString();
    }

}
