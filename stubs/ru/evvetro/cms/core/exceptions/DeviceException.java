// Stand-in for the CMS that loads the driver: the base of all device errors, only what the driver uses.
package ru.evvetro.cms.core.exceptions;

public class DeviceException extends Exception {
	public DeviceException(String msg) {
		super(msg);
	}

	public DeviceException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DeviceException(Throwable cause) {
		super(cause);
	}
}
