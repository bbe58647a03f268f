// Stand-in for the CMS that loads the driver: the error for a read from a closed channel, only what the driver uses.
package ru.evvetro.cms.core.exceptions;

public class ChannelClosedException extends ChannelReadException {
	public ChannelClosedException(String msg) {
		super(msg);
	}

	public ChannelClosedException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ChannelClosedException(Throwable cause) {
		super(cause);
	}
}
