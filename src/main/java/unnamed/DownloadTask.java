/*
 * Runs one HTTP request on whatever thread executes it and hands the result to a subclass. Before
 * running, the caller sets the URL and an optional body, adds headers and an optional listener.
 * run checks the cancel flag, calls the onBeforeRequest hook, tells the listener, builds a client
 * suited to the current network type, and sends a POST when a body exists or a GET otherwise. A
 * 200 or 206 reply reaches onResponse, other statuses and any exception reach onFailure, and the
 * client's connections are always shut down at the end.
 */
package unnamed;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.BasicHttpContext;

public abstract class DownloadTask implements Runnable {
    protected DownloadListener listener;
    private String url = "";
    /**
     * A null or empty body makes run send a GET instead of a POST.
     */
    private byte[] postData = null;
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Volatile so a cancel set from another thread is seen by run. It is checked only before the
     * request starts and after execute returns.
     */
    private volatile boolean cancelled = false;

    public void setUrlAndData(String url, byte[] postData) {
        this.url = url;
        this.postData = postData;
    }

    /**
     * Null or empty keys are ignored, and adding the same key again replaces its value, so each
     * header name is sent once.
     */
    public void addHeader(String key, String value) {
        if (key != null && key.length() > 0) {
            this.headers.put(key, value);
        }

    }

    /**
     * Hook that runs before the listener is told and before the client is built. The default does
     * nothing.
     */
    protected void onBeforeRequest() {
    }

    @Override
    public void run() {
        if (this.isCancelled()) {
            return;
        }
        this.onBeforeRequest();
        if (this.listener != null) {
            this.listener.onDownloadStart(this.url);
        }

        // The network type string decides how the client is configured and is reused below for the
        // wifi text check.
        String netWorkType = NetworkUtils.getNetworkType(AppContextHolder.getInstance().getContext());
        HttpClient httpclient = null;

        try {
            httpclient = NetworkUtils.createHttpClient(netWorkType);
            URI uri = new URI(this.url);
            BasicHttpContext localContext = new BasicHttpContext();
            HttpRequestBase req;
            if (this.postData != null && this.postData.length > 0) {
                req = new HttpPost();
                ((HttpPost) req).setEntity(new ByteArrayEntity(this.postData));
            } else {
                req = new HttpGet();
            }

            req.setURI(uri);
            for (String key : this.headers.keySet()) {
                req.addHeader(key, this.headers.get(key));
            }

            HttpResponse res = httpclient.execute(req, localContext);
            if (this.isCancelled()) {
                // A cancel that arrives during execute suppresses both callbacks, but the finally
                // block still shuts the client down.
                return;
            }

            int statusCode = res.getStatusLine().getStatusCode();
            // Only 200 and 206 count as success. Every other status goes to onFailure without
            // reading the body.
            if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
                this.onFailure();
                return;
            }

            Header[] contentTypes = res.getHeaders("Content-Type");
            Header contentTypeHeader = null;
            if (contentTypes != null) {
                for (int index = 0; index < contentTypes.length; ++index) {
                    if (contentTypes[index].getName().equalsIgnoreCase("Content-Type")) {
                        contentTypeHeader = contentTypes[index];
                        break;
                    }
                }
            }

            // A text response over wifi is not handed on as a download
            if (contentTypeHeader != null && "wifi".equals(netWorkType) && contentTypeHeader.getValue().startsWith("text")) {
                // Neither onResponse nor onFailure runs on this path, so the caller hears nothing
                // further about this task.
                return;
            }
            this.onResponse(res);
        } catch (Exception e) {
            e.printStackTrace();
            this.onFailure();
        } finally {
            if (httpclient != null) {
                // This runs after onResponse returns, so a subclass must finish reading the
                // response entity inside onResponse.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Called on run's thread, only for a 200 or 206 reply that was not cancelled and passed the
     * wifi text check.
     */
    protected abstract void onResponse(final HttpResponse response);

    protected abstract void onFailure();

    protected String getUrl() {
        return this.url;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
