package unnamed;

/**
 * Connection settings of the download engine: the application hands DownloadEngine.init a
 * ClientProvider, and the engine asks it once for the HttpClient its downloads use.
 */
public class ConnectionConfig {

	public interface ClientProvider {
		HttpClient createClient();
	}
}
