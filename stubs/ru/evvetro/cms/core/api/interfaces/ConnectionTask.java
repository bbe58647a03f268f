// Stand-in for the CMS that loads the driver: the work of a connect request, only what the driver uses.
package ru.evvetro.cms.core.api.interfaces;

import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;

public interface ConnectionTask {
	void run() throws ProtocolException, DeviceIOException, ConnectionError;
}
