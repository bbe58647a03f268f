// Stand-in for the CMS that loads the driver: the error for a failed connection, only what the driver uses.
package ru.evvetro.cms.core.exceptions.connection;

import ru.evvetro.cms.core.exceptions.DeviceException;

public class ConnectionError extends DeviceException {
	public ConnectionError(String msg) {
		super(msg);
	}

	public ConnectionError(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ConnectionError(Throwable cause) {
		super(cause);
	}
}
