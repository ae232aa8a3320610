package com.elnovia.core.http;

import com.elnovia.core.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {
    private String key;
    private String appId;
    private String hmacKey;

    public String getKey() {
        return key;
    }

    public RequestSigner(String key, String appId) {
        this.key = key;
        this.appId = appId;
        // The HMAC key is appId plus '&'. The key field is not part of it; it is appended to the
        // signed text instead.
        this.hmacKey = appId + '&';
    }

    public String sign(String url, String method, RequestParams params) {
        // Signed text is "+appId+method+" followed by the sorted query and key; the URL is not
        // part of it. With appId "a1", method "POST" and params x=1 it is "+a1+POST+x=1" plus key.
        // With no params the query part is empty and the key follows directly.
        StringBuilder buf = new StringBuilder();
        buf.append('+');
        buf.append(appId);
        buf.append('+');
        buf.append(method);
        buf.append('+');
        String query = params.toSortedQueryString();

        buf.append(query == null ? "" : query);
        buf.append(key);

        try {
            SecretKeySpec signingKey = new SecretKeySpec(hmacKey.getBytes("UTF-8"),
                    "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] bytes = mac.doFinal(buf.toString().getBytes("UTF-8"));
            // Removes any CRLF breaks from the encoded output.
            return Base64.encode(bytes).replace("\r\n", "");
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (InvalidKeyException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
