/*
 * Stand-in for Android's legacy android.net.http.AndroidHttpClient, which the SDK 35 runtime no
 * longer has. It offers the members the app calls and hands each request on to httpclient's
 * DefaultHttpClient. Like the original it follows no redirects: the image loader handles 302 itself.
 * HTTPS goes through the platform's org.apache.http.conn.ssl.SSLSocketFactory, which Android (and
 * so Robolectric's runtime) still ships in its older form; the Scheme constructor that takes a plain
 * SocketFactory accepts that form.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	private final DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * This sets no connection or socket timeout, unlike Android's AndroidHttpClient, which sets
	 * both to 60 seconds.
	 */
	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		HttpClientParams.setRedirecting(client.getParams(), false);
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
