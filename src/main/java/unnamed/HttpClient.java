/*
 * Holds a proxy and one timeout, both fixed at build time, and opens HttpURLConnection objects
 * with them; the Builder starts from no proxy and sixty seconds.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * The download engine's HTTP client: opens connections through its proxy, with its timeout for
 * both connecting and reading.
 */
public class HttpClient {
	private final int timeoutMillis;
	private final Proxy proxy;

	private HttpClient(Builder builder) {
		// Narrowed to int because the connection's timeout setters take int milliseconds.
		this.timeoutMillis = (int) builder.timeoutMillis;
		this.proxy = builder.proxy;
	}

	HttpURLConnection open(String url) throws IOException {
		// openConnection only creates the connection object; nothing is sent until the caller uses
		// it.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
		connection.setConnectTimeout(timeoutMillis);
		connection.setReadTimeout(timeoutMillis);
		return connection;
	}

	public static class Builder {
		private long timeoutMillis = 60 * 1000;
		private Proxy proxy = Proxy.NO_PROXY;

		public Builder timeout(long timeout, TimeUnit unit) {
			timeoutMillis = unit.toMillis(timeout);
			return this;
		}

		public Builder proxy(Proxy proxy) {
			this.proxy = proxy;
			return this;
		}

		public HttpClient build() {
			return new HttpClient(this);
		}
	}
}
