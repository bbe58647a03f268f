// Stand-in for the CMS that loads the driver: the error for a device protocol violation, only what the driver uses.
package ru.evvetro.cms.core.exceptions;

public class ProtocolException extends DeviceException {
	public ProtocolException(String msg) {
		super(msg);
	}

	public ProtocolException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ProtocolException(Throwable cause) {
		super(cause);
	}
}
