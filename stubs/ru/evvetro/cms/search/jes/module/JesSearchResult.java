// Stand-in for the CMS that loads the driver: a device found by the JES search, only what the driver uses.
package ru.evvetro.cms.search.jes.module;

import ru.evvetro.cms.core.data.DeviceSearchResult;

public class JesSearchResult implements DeviceSearchResult {
	private final String host;
	private final int port;

	public JesSearchResult(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
