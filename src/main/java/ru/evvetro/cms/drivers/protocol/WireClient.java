/*
 * Wraps one socket in a request-response session framed by WireHeader. open connects and logs in,
 * closing the socket if the login fails. request sends one unit and waits for the next one through
 * receive, which turns an ERROR message or an unexpected id into ProtocolException. request maps
 * transport failures to DeviceIOException, while receive leaves them raw so a stream reader such
 * as JESProtocolImpl.readFrame can tell end of stream from other I/O failures.
 */
package ru.evvetro.cms.drivers.protocol;

import java.io.IOException;

import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;
import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binary.BufferOverflowException;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;
import ru.quatevel.comms.binobject.RepackableBinary;
import ru.quatevel.comms.connection.socket.SocketConnection;
import ru.quatevel.comms.session.client.basic.BasicClientSession2;
import ru.quatevel.comms.stream.binary.EndOfStreamException;
import ru.quatevel.comms.unitstream.InvalidUnitReceivedException;
import ru.quatevel.comms.unitstream.SendUnitFailedException;
import ru.quatevel.comms.unitstream.basic.BasicIncomingUnit;
import ru.quatevel.comms.unitstream.basic.BasicOutgoingUnit;

/** One connection to the recorder, speaking the messages of {@link WireHeader}. */
public class WireClient {
	private final SocketConnection connection;
	private final BasicClientSession2<Integer, WireHeader, RepackableBinary> session;

	public WireClient(String host, int port) throws ConnectionError {
		try {
			connection = new SocketConnection(host, port);
			session = new BasicClientSession2<>(connection, WireHeader.LENGTH, WireHeader.class);
		} catch (IOException e) {
			throw new ConnectionError("cannot connect to " + host + ":" + port, e);
		}
		// Registers RepackableBinary as the body of every id in WireHeader.IDS, ERROR included, so
		// any of them may arrive as a response.
		for (int id : WireHeader.IDS) session.registerResponse(id, RepackableBinary.class);
	}

	/** Connects and logs in; a refused login gives a ProtocolException. */
	public static WireClient open(String host, int port, String login, String password) throws ConnectionError, DeviceIOException, ProtocolException {
		WireClient client = new WireClient(host, port);
		try {
			client.login(login, password);
		} catch (DeviceIOException | ProtocolException e) {
			// A ConnectionError from the constructor needs no close here, since no client exists
			// then.
			client.close();
			throw e;
		}
		return client;
	}

	private void login(String login, String password) throws DeviceIOException, ProtocolException {
		BinaryPacker body = new BinaryPacker(WireHeader.ORDER);
		try {
			// Each credential is a UTF-8 string with a 16-bit length, so one over 65535 bytes
			// fails before anything is sent.
			body.putString(login);
			body.putString(password);
		} catch (BufferOverflowException e) {
			throw new ProtocolException("login too long", e);
		}
		request(WireHeader.LOGIN, body);
	}

	/** Sends a request and returns the body of its response. */
	public BinaryUnpacker request(int id, BinaryPacker body) throws DeviceIOException, ProtocolException {
		try {
			// A response is matched only as the next unit received, not by any tag, so requests on
			// one WireClient must not overlap.
			session.sendRequest(new BasicOutgoingUnit<>(new WireHeader(id), new RepackableBinary(body == null ? null : body.toBinary())));
			return receive(id);
		} catch (IOException | SendUnitFailedException | EndOfStreamException e) {
			throw new DeviceIOException(e);
		} catch (InvalidUnitReceivedException e) {
			throw new ProtocolException(e);
		}
	}

	/** Receives the next message, which must have the given id; ERROR gives a ProtocolException with its reason. */
	public BinaryUnpacker receive(int id) throws IOException, EndOfStreamException, InvalidUnitReceivedException, ProtocolException {
		BasicIncomingUnit<WireHeader, RepackableBinary, ?> unit = session.receiveResponse(true);
		BinaryUnpacker body = new BinaryUnpacker(unit.getBody().get(), WireHeader.ORDER);
		int receivedId = unit.getHeader().getId();
		try {
			// ERROR is checked before the id, so a refused request reports the device's reason
			// rather than an id mismatch; an unreadable reason gives "bad error message".
			if (receivedId == WireHeader.ERROR) throw new ProtocolException(body.getString());
		} catch (BufferUnderflowException | BufferUnpackException e) {
			throw new ProtocolException("bad error message", e);
		}
		// Example: a JES_PTZ request answered by JES_NAMES gives "awaiting message 19 but received
		// 16".
		if (receivedId != id) throw new ProtocolException("awaiting message " + id + " but received " + receivedId);
		return body;
	}

	public void close() {
		try {
			connection.close();
		} catch (IOException e) {
			// already broken: nothing to release
		}
	}
}
