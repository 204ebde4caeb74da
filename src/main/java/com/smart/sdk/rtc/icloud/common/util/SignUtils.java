/*
 * Signs request parameters: signParams builds a canonical key=value string, and hmacSha1 computes
 * HMAC-SHA1 over it with the secret, returned as text from the Codec encoder.
 */
package com.smart.sdk.rtc.icloud.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {

    public static String hmacSha1(String text, String key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Codec.getEncoder().encode(rawHmac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String signParams(Map<String, ?> args, String secret) {
        String[] keys = new String[args.size()];
        keys = args.keySet().toArray(keys);
        // Sorting makes the result independent of map order, so {b=2, a=1} signs "a=1&b=2"; an
        // empty map makes substring(1) throw.
        Arrays.sort(keys);

        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append("&").append(k).append("=").append(args.get(k));
        }
        String signRaw = sb.substring(1);  // without the leading `&`

        return hmacSha1(signRaw, secret);
    }
}
