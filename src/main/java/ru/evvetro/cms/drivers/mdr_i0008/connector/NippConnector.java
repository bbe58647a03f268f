/*
 * Holds the host, port and credentials of a recorder, set by the full constructor or parsed from
 * their text form in deserialize; before either, the getters return null and 0.
 */
package ru.evvetro.cms.drivers.mdr_i0008.connector;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.exceptions.connector.DeserializeConnectorException;

/** Where and as whom to reach the recorder. Text form: {@code login:password@host:port}. */
public class NippConnector implements Connector {
	private String host;
	private int port;
	private String login;
	private String password;

	public NippConnector() {
	}

	public NippConnector(String host, int port, String login, String password) {
		this.host = host;
		this.port = port;
		this.login = login;
		this.password = password;
	}

	public void deserialize(String source) throws DeserializeConnectorException {
		// The last '@' splits credentials from address, so a password may contain '@'; the first
		// ':' ends the login and the last ':' starts the port. Example: "admin:p@ss@cam:8000"
		// gives login "admin", password "p@ss", host "cam", port 8000.
		int at = source == null ? -1 : source.lastIndexOf('@');
		int colon = at < 0 ? -1 : source.indexOf(':');
		int portColon = at < 0 ? -1 : source.lastIndexOf(':');
		// Rejects null, no ':' before '@', no ':' after it and an empty host; login, password and
		// host are assigned only after the port has passed both checks.
		if (colon < 0 || colon > at || portColon < at || portColon == at + 1) {
			throw new DeserializeConnectorException("expected login:password@host:port, got: " + source);
		}
		try {
			port = Integer.parseInt(source.substring(portColon + 1));
		} catch (NumberFormatException e) {
			throw new DeserializeConnectorException("bad port in: " + source, e);
		}
		if (port < 1 || port > 65535) throw new DeserializeConnectorException("port out of range in: " + source);
		login = source.substring(0, colon);
		password = source.substring(colon + 1, at);
		host = source.substring(at + 1, portColon);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}
}
