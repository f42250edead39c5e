/*
 * Checks the URLs ApiConfig builds for numeric endpoint ids from the host, port and port flag that
 * setServer takes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApiConfigTest {

	@Test
	public void urlsCarryThePortOnlyWhenAskedAndNeverPort80() {
		ApiConfig.setServer("10.0.0.2", 8080, true);
		assertEquals("http://10.0.0.2:8080/applog", ApiConfig.getEndpoint(1005));
		assertEquals("http://10.0.0.2:8080/7dayswindow/%s", ApiConfig.getEndpoint(1006));
		// Port 80 is left out even though the flag asks for the port.
		ApiConfig.setServer("10.0.0.2", 80, true);
		assertEquals("http://10.0.0.2/search?q=", ApiConfig.getEndpoint(1014));
		// With the flag false the port is dropped, and the host may carry a path.
		ApiConfig.setServer("api.example/v1", 8080, false);
		assertEquals("http://api.example/v1/image?type=%d&start=%d&size=%d", ApiConfig.getEndpoint(1010));
		assertEquals("", ApiConfig.getEndpoint(1015));
	}

	@Test
	public void thePortGoesBeforeThePathOfTheHost() {
		ApiConfig.setServer("api.example/v1", 8888, true);
		assertEquals("http://api.example:8888/v1/applog", ApiConfig.getEndpoint(1005));
	}
}
