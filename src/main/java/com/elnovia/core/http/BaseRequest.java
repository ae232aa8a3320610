/*
 * Describes one HTTP call: subclasses shape it by overriding hooks for method, URLs, params, body,
 * headers, retries, timeout and proxy, and they receive the result through onResponse. sign
 * computes a signature from the params. buildRequest turns the hooks into an Apache GET or POST,
 * and execute runs it with retries, storing status, body and response in fields. CustomHttpClient
 * runs execute on a worker thread and then calls deliverSuccess on its Handler thread, while
 * cancel may fire from the timeout. The finished flag makes the first delivery the only one, and a
 * status of 0 marks a local failure whose body is a readable message.
 */
package com.elnovia.core.http;

import android.content.Context;
import android.text.TextUtils;

import com.elnovia.core.net.NetUtils;
import com.elnovia.core.util.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public abstract class BaseRequest {
    protected static String TAG = "Request";
    protected static final int STATUS_SUCCESS = 0;
    protected static final int STATUS_FAILURE = -1;
    protected static final int STATUS_TIMEOUT = -2;
    /**
     * Set by execute and cleared after a completed call or by cancel; cancel aborts whatever is
     * still held here.
     */
    private HttpUriRequest request;
    private HttpResponse response;
    /**
     * Null means no result yet. execute loops while it stays null, and cancel, setErrorMessage and
     * the response handler each make it non-null.
     */
    private byte[] responseBody;
    /**
     * Guards deliverSuccess and deliverFailure so onResponse runs at most once per instance, even
     * when the timeout path and the normal path both post a delivery.
     */
    private boolean finished = false;
    /**
     * HTTP status from the server, or 0 when the body is a local message or the body did not match
     * the declared length.
     */
    private int statusCode;
    /**
     * Filled only by sign, together with signatureKey.
     */
    private String signatureValue = null;
    private String signatureKey = null;
    protected CustomHttpClient client;
    protected Context mContext;
    protected RequestParams params;
    /**
     * 默认最大超时时间单位为毫秒
     */
    private static final long TIMEOUT_MS = 30 * 1000;
    /**
     * Total attempts execute makes, not extra ones: each failure decrements the counter, and the
     * loop ends when it reaches zero.
     */
    private static final int MAX_RETRIES = 2;

    public BaseRequest(Context mContext, CustomHttpClient client) {
        this.mContext = mContext;
        this.client = client;
    }

    public BaseRequest(Context context, CustomHttpClient client, RequestParams params) {
        this.mContext = context;
        this.client = client;
        this.params = params;
    }

    /** Override to increase the retry count. */
    public int getRetryCount() {
        return MAX_RETRIES;
    }

    /** Override to adjust the timeout (in ms) */
    public long timeout() {
        // 30 * 1000 gives 30000 ms; CustomHttpClient.execute passes this to executeWithTimeout,
        // which cancels the request once it elapses.
        return TIMEOUT_MS;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getContentType() {
        return null;
    }

    public String getReferer() {
        return null;
    }

    /** Return true if the request needs to be signed */
    public boolean needsSigning() {
        // When true, sign fills signatureValue and signatureKey; when false, sign only makes sure
        // params is non-null.
        return true;
    }

    /** Return true if the request uses POST for the signature */
    public boolean usesPostForSign() {
        return true;
    }

    /** The HTTP Signature */
    public String signature() {
        return "Header-Signature";
    }

    /** The HTTP KEY */
    public String getKeyHeader() {
        return "Header-Key";
    }

    /** The HTTP Rsa Signature */
    protected String signatureRsaHeader = "Signature-RSAUtils";

    public String getSignatureRsaHeader() {
        return signatureRsaHeader;
    }

    /** The HTTP Secret Signature */
    protected String signatureSecretHeader = "Signature-Secret";

    public String getSignatureSecretHeader() {
        return signatureSecretHeader;
    }

    /**
     * buildRequest compares this exactly against "GET"; any other value, including "get" or "PUT",
     * produces a POST.
     */
    protected String httpMethod = "GET";

    public String getMethod() {
        return httpMethod;
    }

    protected String url = "";

    public String getUrl() {
        // Only the signer receives this URL; the request itself is sent to getBaseUrl().
        return url;
    }

    protected String body; // raw POST body, sent as text/xml

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    protected RequestParams extraParams; // used for extra POST or GET

    public RequestParams getExtraParams() {
        return extraParams;
    }

    /**
     * Get any custom HTTP headers that need to be sent to the request.
     * 
     * @return a map of String key/values to be sent as HTTP headers to this
     *         request, or null.
     */
    public Map<String, String> getHeaders() {
        // buildRequest calls this twice, once for the null check and once to add the entries, so
        // an override that builds a new map does that work twice.
        return null;
    }

    protected String baseUrl = "";

    /**
     * @return the complete URL to request this item.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isRetryable() {
        return false;
    }

    public abstract void onResponse(int statusCode, byte[] response, Header[] headers);

    public boolean useProxy() {
        return false;
    }

    /**
     * Signs the request parameters with the given signer and keeps the
     * resulting signature and key.
     * 
     * @param signer
     *            the signer to use
     */
    public final void sign(RequestSigner signer) {
        // Creates params on demand so the signer receives a non-null object; buildRequest later
        // copies these same params into the request.
        if (params == null) {
            params = new RequestParams();
        }
        if (needsSigning()) { // finish signature
            // The signature is computed as for a POST unless usesPostForSign() is overridden to
            // false, in which case getMethod() is used.
            String type = (usesPostForSign()) ? "POST" : getMethod();
            signatureValue = signer.sign(getUrl(), type, params);
            signatureKey = signer.getKey();
        }
    }

    protected HttpUriRequest buildRequest() {
        String type = getMethod();
        HttpUriRequest request = null;
        // A fresh RequestParams collects params first, then extraParams.
        RequestParams requestParams = new RequestParams();
        // 添加RequestParams，比如Sign后验证用的的Params
        if (params != null && params.getParams() != null) {
            requestParams.params.addAll(params.getParams());
        }
        if (getExtraParams() != null) { // 增加扩展的参数(Post时使用)
            requestParams.params.addAll(getExtraParams().getParams());
        }

        if (type.equals("GET")) // GET request
        {
            String u = getBaseUrl();
            String q = requestParams.toQueryString(); // query string
            if (q != null) {
                String separator = u.contains("?") ? "&" : "?";
                u += separator + q;
            }
            request = new HttpGet(u);
        } else // user POST request
        {
            HttpPost req = new HttpPost(getBaseUrl());
            try {
                String encoding = "UTF-8";
                String requestBody = getBody();
                // A non-empty raw body wins and the merged params are not sent at all; they are
                // form-encoded only when the body is null or empty.
                if (!TextUtils.isEmpty(requestBody)) { // Or for Restful or Soap
                    StringEntity reqEntity = new StringEntity(requestBody, encoding);
                    reqEntity.setContentType("text/xml; charset=" + encoding);
                    req.setEntity(reqEntity);
                } else { // POST with form params encoding
                    UrlEncodedFormEntity ufe = new UrlEncodedFormEntity(requestParams.getParams(),
                            encoding);
                    ufe.setContentType("application/x-www-form-urlencoded; charset=" + encoding);
                    req.setEntity(ufe);
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace(System.err);
            }
            request = req;
        }

        // set request headers
        if (getHeaders() != null) {
            for (Map.Entry<String, String> h : getHeaders().entrySet()) {
                request.addHeader(h.getKey(), h.getValue());
            }
        }
        return request;
    }

    /**
     * Returns a host only for an absolute URI. URI.getPort() gives -1 when no port is written, and
     * HttpHost takes that as the scheme's default port; a relative URI yields null.
     */
    private HttpHost getTargetHost(HttpUriRequest request) {
        HttpHost result = null;
        URI requestURI = request.getURI();
        if (requestURI.isAbsolute()) {
            result = new HttpHost(requestURI.getHost(), requestURI.getPort(), requestURI.getScheme());
        }
        return result;
    }

    /**
     * Stores a local message as the body with status 0; getBytes() uses the platform default
     * charset.
     */
    private final void setErrorMessage(String message) {
        responseBody = message.getBytes();
        statusCode = 0;
    }

    public final void execute() {
        // Example with the default of 2: the first failure leaves 1 and retries; the second leaves
        // 0, the while condition fails, and the code after the loop sets the generic message.
        int retries = getRetryCount();
        // Built once and reused for every attempt.
        request = buildRequest();
        responseBody = null;
        while (responseBody == null && retries > 0) {
            try {
                LogUtils.debug(TAG, "url=" + request.getURI().toString() + ", proxy=" + useProxy());
                // 设置proxy
                if (useProxy()) {
                    // The proxy goes into the client's shared params, so it applies to every
                    // request on this client until the next execute changes it.
                    HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                } else {
                    client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }

                // 构建http run
                HttpHost targetHost = getTargetHost(request);
                // The handler runs while the connection is open and copies the whole body into
                // responseBody before returning, which also ends the retry loop.
                client.execute(targetHost, request, new ResponseHandler<Object>() {
                    public Object handleResponse(HttpResponse response) throws IOException {
                        HttpEntity httpEntity = response.getEntity();
                        // An empty array, not null, so a response without an entity still counts
                        // as a result and stops the loop.
                        responseBody = new byte[0];
                        statusCode = response.getStatusLine().getStatusCode();
                        if (httpEntity != null) {
                            responseBody = EntityUtils.toByteArray(httpEntity);
                            // A negative length means unknown, as the gzip wrapper reports, so the
                            // check runs only when the server declared a length; a short read
                            // lowers the status to 0.
                            if (httpEntity.getContentLength() >= 0
                                    && httpEntity.getContentLength() != responseBody.length) {
                                statusCode = 0;
                            }
                            httpEntity.consumeContent();
                        }
                        BaseRequest.this.response = response;
                        return null;
                    }
                });
                // Cleared so a later cancel has nothing to abort.
                request = null;
                // responseBody is now non-null, so the while condition ends the loop.
                continue;
            } catch (Exception e) {
                e.printStackTrace();
                // Returns to the while check, which exits once the counter reaches zero or once
                // cancel has already set a body.
                if (--retries >= 0) {
                    continue;
                }
                setErrorMessage(TextUtils.isEmpty(e.getMessage()) ? "请求失败，请稍后重试！"
                        : e.getMessage());
            }
            break;
        }
        // Reached when every attempt failed, leaving the generic message with status 0.
        if (responseBody == null) {
            setErrorMessage("请求失败，请稍后重试！");
        }
    }

    /**
     * Called on the Handler thread by CustomHttpClient. Headers come only from a completed
     * response, so a call cancelled before any response arrives delivers null headers together
     * with the timeout message.
     */
    public final void deliverSuccess() {
        if (!finished) {
            finished = true;
            Header[] headers = null;
            if (response != null) {
                headers = response.getAllHeaders();
            }
            onResponse(statusCode, responseBody, headers);
            // Dropped after delivery so the response object is not kept.
            response = null;
        }
    }

    /**
     * Replaces any body with the given message, or the generic one when the message is empty, and
     * always passes null headers.
     */
    public final void deliverFailure(String message) {
        if (!finished) {
            finished = true;
            setErrorMessage(TextUtils.isEmpty(message) ? "请求失败，请稍后重试！" : message);
            onResponse(statusCode, responseBody, null);
            response = null;
        }
    }

    /**
     * A missing client or no connected network is reported synchronously on the calling thread
     * through deliverFailure; otherwise the client schedules execute on its pool.
     */
    public void enqueue() {
        if (client == null) {
            deliverFailure("No HTTP Client");
        } else if (!NetUtils.isNetworkConnected(mContext)) {
            deliverFailure("找不到可用网络，请设置网络后重试！");
        } else {
            client.execute(this);
        }
    }

    /**
     * Reads and clears the field first, so a repeated call does not abort twice. The timeout
     * message stored here with status 0 is what deliverSuccess then delivers, and the non-null
     * body makes the retry loop in execute stop at its next check.
     */
    public void cancel() {
        HttpUriRequest req = request;
        request = null;
        if (req != null) {
            try {
                req.abort();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
        responseBody = "请求超时！".getBytes();
        statusCode = 0;
    }
}
