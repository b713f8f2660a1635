package nets.websso.ssoclient.authcheck;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ConnectionUtil {
	/**
	 * Opens the connection to the SSO service before the request body is written.
	 */
	public static void connect(HttpURLConnection connection) throws IOException {
		connection.connect();
	}
}
