package research.ch.cern.unicos.bootstrap.stats;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.stereotype.Service;

/**
 * Records bootstrap and component usage by visiting a statistics page.
 */
@Service
public class UsageStats {

	/**
	 * Read once at class load, so every report from this JVM carries the same user name.
	 */
	private static final String USER = System.getProperty("user.name");

	private static final String BOOTSTRAP_STATS_PAGE =
			"https://usage-stats.example/stats/default.htm?";

	private static final String COMPONENT_STATS_PAGE =
			"https://usage-stats.example/stats/component.htm?";

	private static final Logger LOGGER = Logger.getLogger(UsageStats.class.getName());

	/**
	 * Logs the bootstrap usage to the statistics page.
	 *
	 * @param bootstrapVersion the version of the bootstrap to log
	 */
	public void logBootstrapUsage(String bootstrapVersion) {
		visit(BOOTSTRAP_STATS_PAGE + "user=" + USER + "&version=" + bootstrapVersion);
	}

	/**
	 * Logs a component usage to the statistics page.
	 *
	 * @param componentId      the id of the component
	 * @param componentVersion the version of the component to log
	 */
	public void logComponentUsage(String componentId, String componentVersion) {
		// Example: component "x" at version "2.1" gives "component=x-2.1&user=<user>" after the
		// page prefix.
		visit(COMPONENT_STATS_PAGE + "component=" + componentId + "-" + componentVersion + "&user=" + USER);
	}

	/**
	 * The page is requested only so the server records the visit, and the response is discarded.
	 * An IOException or an error status is logged at FINE level and not rethrown, so a failed
	 * report does not stop the caller. The web client is closed in every case.
	 */
	private void visit(String urlAddress) {
		WebClient webClient = new WebClient(BrowserVersion.FIREFOX_17);
		try {
			URL url = new URL(urlAddress);
			webClient.getPage(url);
		} catch (IOException | FailingHttpStatusCodeException e) {
			LOGGER.log(Level.FINE, "Exception logging UAB usage: ", e);
		} finally {
			webClient.closeAllWindows();
		}
	}
}
