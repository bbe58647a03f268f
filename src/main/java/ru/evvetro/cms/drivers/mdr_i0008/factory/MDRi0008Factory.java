/*
 * Plugs the MDR-i0008 driver into the device framework: it turns stored connector text or JES
 * search results into Nipp connectors, builds devices from them and rates how well it supports a
 * model name.
 */
package ru.evvetro.cms.drivers.mdr_i0008.factory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.exceptions.connector.DeserializeConnectorException;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.device.DeviceFactory;
import ru.evvetro.cms.drivers.mdr_i0008.MDRi0008;
import ru.evvetro.cms.drivers.mdr_i0008.connector.NippConnector;
import ru.evvetro.cms.drivers.mdr_i0008.gui.MDRDeviceConnectorGUI;
import ru.evvetro.cms.search.jes.module.JesSearchResult;

public class MDRi0008Factory implements DeviceFactory {

	private static final Logger logger = LoggerFactory.getLogger(MDRi0008Factory.class);

	@Override
	public Connector createConnector(String source) {
		try {
			NippConnector nippConnector = new NippConnector();
			nippConnector.deserialize(source);
			return nippConnector;
		} catch (DeserializeConnectorException e) {
			logger.error("Cannot deserialize raw connector's representation", e);
			return null;
		}
	}

	@Override
	public Device createDevice(Connector connector, String model) {
		// Any other connector type yields null; the model argument is not used.
		if (!(connector instanceof NippConnector)) return null;
		NippConnector nippConnector = (NippConnector)connector;
		return new MDRi0008(nippConnector.getHost(), nippConnector.getPort(), nippConnector.getLogin(), nippConnector.getPassword());
	}

	@Override
	public ConnectorGUI createGUI(Connector connector, String model) {
		// Returns a new GUI regardless of the connector and model given.
		return new MDRDeviceConnectorGUI();
	}

	@Override
	public boolean canCreateDevice(DeviceSearchResult deviceSearchResult) {
		if (deviceSearchResult instanceof JesSearchResult) return true;
		return false;
	}


	@Override
	public Connector searchResultToConnector(DeviceSearchResult deviceSearchResult) {
		if (!canCreateDevice(deviceSearchResult)) return null;
		JesSearchResult jesSearchResult = (JesSearchResult)deviceSearchResult;
		// Search results carry no credentials, so login and password start empty.
		return new NippConnector(jesSearchResult.getHost(), jesSearchResult.getPort(), "", "");
	}

	@Override
	public int getSupportLevel(String model) {
		// Matches by prefix, e.g. "MDR-i0008 v2" gives 1 and any other model gives 0.
		if (model.startsWith("MDR-i0008")) return 1;
		return 0;
	}
}
