// Stand-in for the CMS that loads the driver: the error for a failed channel read, only what the driver uses.
package ru.evvetro.cms.core.exceptions;

public class ChannelReadException extends DeviceException {
	public ChannelReadException(String msg) {
		super(msg);
	}

	public ChannelReadException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ChannelReadException(Throwable cause) {
		super(cause);
	}
}
