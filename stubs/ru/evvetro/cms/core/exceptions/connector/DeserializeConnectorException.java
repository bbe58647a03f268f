// Stand-in for the CMS that loads the driver: the error for an unreadable connector string, only what the driver uses.
package ru.evvetro.cms.core.exceptions.connector;

public class DeserializeConnectorException extends Exception {
	public DeserializeConnectorException(String msg) {
		super(msg);
	}

	public DeserializeConnectorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
