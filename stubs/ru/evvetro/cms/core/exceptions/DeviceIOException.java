// Stand-in for the CMS that loads the driver: the error for failed I/O with the device, only what the driver uses.
package ru.evvetro.cms.core.exceptions;

public class DeviceIOException extends DeviceException {
	public DeviceIOException(String msg) {
		super(msg);
	}

	public DeviceIOException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DeviceIOException(Throwable cause) {
		super(cause);
	}
}
