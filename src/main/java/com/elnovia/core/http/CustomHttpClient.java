/*
 * Extends the Apache client with a connection manager for http on port 80 and https on port 443,
 * gzip support and a small pool that runs BaseRequest objects. A request interceptor asks for
 * gzip, and a response interceptor swaps in a decompressing entity, so BaseRequest reads plain
 * bytes. executeWithTimeout runs BaseRequest.execute on a pool thread and arms a timeout on the
 * Handler that calls cancel. It also posts deliverSuccess to the same Handler, so deliveries from
 * this path run on the Handler's thread. The Handler given to the constructor is therefore used by
 * every request.
 */
package com.elnovia.core.http;

import android.os.Handler;

import com.elnovia.core.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HttpContext;

public class CustomHttpClient extends DefaultHttpClient {
    private Handler handler;
    private RequestSigner signer;
    /**
     * Shared by all requests of this client.
     */
    final ExecutorService executor = new RequestExecutor();

    /**
     * With an unbounded LinkedBlockingQueue, the pool grows past its core size only when the queue
     * is full, which does not happen here. So at most CORE_POOL_SIZE (2) requests run at once and
     * the rest wait in order. A rejected task is only logged; its timeout is never armed and no
     * delivery is posted.
     */
    private final class RequestExecutor extends ThreadPoolExecutor {
        RequestExecutor() {
            super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {
                        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor e) {
                            LogUtils.debug("HTTPClient",
                                    "Can't submit runnable " + runnable.toString());
                        }
                    });
        }
    }

    private static final int CORE_POOL_SIZE = 2;
    private static final int MAX_POOL_SIZE = 4;
    private static final int KEEP_ALIVE_SECONDS = 30;

    /** SSL socket factory backed by a TLS context with the platform's default trust managers. */
    public static class TlsSocketFactory extends SSLSocketFactory {
        /**
         * Every socket this factory creates comes from this context, so the trust store given to
         * the constructor does not supply the trust managers for those sockets.
         */
        final SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Overwritten by each call to createConnectionManager, so it holds the manager of the most
     * recently built client.
     */
    private static ClientConnectionManager connectionManager;

    /**
     * Builds an empty trust store, the TLS factory with the browser-compatible hostname verifier,
     * and the "http" and "https" schemes. On any exception it only prints the trace and returns
     * what the static field already held, which is null if no earlier call succeeded.
     */
    static final ClientConnectionManager createConnectionManager() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initialises an empty store, which a KeyStore needs before it can
            // be used.
            trustStore.load(null, null);
            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));
            connectionManager = new ThreadSafeClientConnManager(new BasicHttpParams(),
                    schemeRegistry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectionManager;
    }

    public CustomHttpClient(Handler uiHandler) {
        // The connection manager is built by a static call because super must come first in the
        // constructor.
        super(createConnectionManager(), new BasicHttpParams());
        handler = uiHandler;
        addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(HttpRequest request, HttpContext context) throws HttpException,
                    IOException {
                // Adds the header only when it is absent, so a value set through
                // BaseRequest.getHeaders is kept.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }
        });

        addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(HttpResponse response, HttpContext context) throws HttpException,
                    IOException {
                final HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                final Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    HeaderElement[] elements = encoding.getElements();
                    if (elements != null) {
                        for (HeaderElement element : elements) {
                            // Matches the encoding name case-insensitively; the first gzip element
                            // wraps the entity and ends the scan.
                            if (element.getName().equalsIgnoreCase("gzip")) {
                                response.setEntity(new GzipResponseEntity(response.getEntity()));
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    /** Executes a request with its own timeout. */
    public final void execute(final BaseRequest request) {
        // Uses the request's own timeout(), 30000 ms unless a subclass overrides it.
        executeWithTimeout(request, request.timeout());
    }

    /** Executes a request on the pool and cancels it once the timeout elapses. */
    public final void executeWithTimeout(final BaseRequest request, final long timeout) {
        // A one-element array lets the execute runnable reach the timeout runnable through a final
        // variable.
        final Runnable timeouter[] = new Runnable[1];
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                request.deliverSuccess();
            }
        };
        timeouter[0] = new Runnable() {
            @Override
            public void run() {
                // Runs on the Handler thread if execute is still running when the delay passes.
                // cancel aborts the connection and sets the timeout body, and the finish posted
                // here delivers that body at once.
                request.cancel();
                handler.post(finish);
            }
        };
        final Runnable execute = new Runnable() {
            @Override
            public void run() {
                // Armed on the worker right before the blocking call, so the delay counts from the
                // start of execution; time spent waiting in the queue is not counted.
                handler.postDelayed(timeouter[0], timeout);
                // execute current Request
                request.execute();
                // Removing the timeout after execute returns means it fires only for calls still
                // running. The finish posted next does nothing if the timeout already delivered,
                // because deliverSuccess checks the finished flag.
                handler.removeCallbacks(timeouter[0]);
                handler.post(finish);
            }
        };
        executor.submit(execute);
    }

    private static class GzipResponseEntity extends HttpEntityWrapper {
        public GzipResponseEntity(HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            // Each getContent call wraps the underlying stream in a new GZIPInputStream.
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // Reports an unknown length because the decompressed size differs from the declared
            // one; BaseRequest skips its length check for negative lengths.
            return -1;
        }
    }
}
