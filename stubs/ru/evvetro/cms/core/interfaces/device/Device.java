// Stand-in for the CMS that loads the driver: a device the CMS connects to, only what the driver uses.
package ru.evvetro.cms.core.interfaces.device;

import ru.evvetro.cms.core.exceptions.DeviceException;

public interface Device {
	void connect() throws DeviceException;

	boolean ping();

	boolean isPinging();

	void disconnect();
}
