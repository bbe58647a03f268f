// Stand-in for the CMS that loads the driver: the work of a device request, only what the driver uses.
package ru.evvetro.cms.core.api.interfaces;

import ru.evvetro.cms.core.exceptions.DeviceException;

public interface DeviceRequestTask {
	void run() throws DeviceException;
}
