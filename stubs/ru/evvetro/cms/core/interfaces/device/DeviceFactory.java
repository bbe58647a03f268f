// Stand-in for the CMS that loads the driver: the entry point of a driver, only what the driver uses.
package ru.evvetro.cms.core.interfaces.device;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.DeviceSearchResult;

public interface DeviceFactory {
	Connector createConnector(String source);

	Device createDevice(Connector connector, String model);

	ConnectorGUI createGUI(Connector connector, String model);

	boolean canCreateDevice(DeviceSearchResult deviceSearchResult);

	Connector searchResultToConnector(DeviceSearchResult deviceSearchResult);

	int getSupportLevel(String model);
}
