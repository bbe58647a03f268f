/*
 * Speaks the JES messages of WireHeader to one recorder. connect opens and logs in the control
 * connection that getVsms and the PTZ requests share; those methods are synchronized so their
 * request-response pairs never interleave on it. Live streams use their own connections instead:
 * openStream logs in a new one per channel and stores it in the FrameStreamClient, readFrame
 * receives JES_FRAME units from it, and closeStream closes it. connect must succeed before getVsms
 * or ptzRequest, which otherwise fail with "not connected".
 */
package ru.evvetro.cms.drivers.common.jescamera.protocolImpl;

import java.io.IOException;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ChannelClosedException;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;
import ru.evvetro.cms.drivers.protocol.WireClient;
import ru.evvetro.cms.drivers.protocol.WireHeader;
import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;
import ru.quatevel.comms.stream.binary.EndOfStreamException;
import ru.quatevel.comms.unitstream.InvalidUnitReceivedException;

/** JES client: live view and PTZ. Requests go over one control connection, each live stream has its own. */
public class JESProtocolImpl {
	private final String host;
	private final int port;
	private final String login;
	private final String password;
	private WireClient control;

	public JESProtocolImpl(String host, int port, String login, String password) {
		this.host = host;
		this.port = port;
		this.login = login;
		this.password = password;
	}

	public synchronized void connect() throws ProtocolException, DeviceIOException, ConnectionError {
		// The old control connection is closed first and the field cleared before opening, so if
		// open fails, later requests report "not connected" rather than use the closed connection.
		if (control != null) control.close();
		control = null;
		control = WireClient.open(host, port, login, password);
	}

	/** Names of the first count channels, null where there is no channel. */
	public synchronized String[] getVsms(int count) throws DeviceIOException, ProtocolException {
		BinaryPacker body = new BinaryPacker(WireHeader.ORDER);
		body.putInt8(count);
		BinaryUnpacker u = control().request(WireHeader.JES_NAMES, body);
		String[] names = new String[count];
		try {
			for (int i = 0; i < count; i++) {
				String name = u.getString();
				// An empty name marks a missing channel, so count 3 answered with "A", "", "C"
				// gives {"A", null, "C"}.
				names[i] = name.isEmpty() ? null : name;
			}
		} catch (BufferUnderflowException | BufferUnpackException e) {
			throw new ProtocolException("bad channel names", e);
		}
		return names;
	}

	/** Opens the live stream of a channel on a connection of its own, read through the client. */
	public void openStream(int channel, FrameStreamClient client) throws DeviceException {
		WireClient stream = WireClient.open(host, port, login, password);
		BinaryPacker body = new BinaryPacker(WireHeader.ORDER);
		body.putInt8(channel);
		// Not synchronized, since the stream never touches control; if the device refuses the
		// stream, the new connection is closed before rethrowing so it does not linger.
		try {
			stream.request(WireHeader.JES_STREAM, body);
		} catch (DeviceException e) {
			stream.close();
			throw e;
		}
		// The stream reaches the client only after the device accepted it; until then readFrame on
		// this client throws ChannelClosedException.
		client.stream = stream;
	}

	public Frame readFrame(FrameStreamClient client) throws ChannelReadException, ProtocolException {
		WireClient stream = client.stream;
		if (stream == null) throw new ChannelClosedException("stream is not open");
		try {
			return client.readFrame(stream.receive(WireHeader.JES_FRAME));
		} catch (EndOfStreamException e) {
			throw new ChannelClosedException(e);
		} catch (IOException e) {
			throw new ChannelReadException(e);
		} catch (InvalidUnitReceivedException e) {
			throw new ProtocolException(e);
		}
	}

	public void closeStream(FrameStreamClient client) {
		if (client != null) client.releaseResources();
	}

	public synchronized void ptzRequest(int channel, int code) throws DeviceException {
		// The short form sends 0 as the argument.
		ptzRequest(channel, code, 0);
	}

	public synchronized void ptzRequest(int channel, int code, int arg) throws DeviceException {
		BinaryPacker body = new BinaryPacker(WireHeader.ORDER);
		body.putInt8(channel);
		body.putInt32(code);
		// Every PTZ body is a channel byte followed by code and argument as 32-bit values, 9 bytes
		// in all.
		body.putInt32(arg);
		control().request(WireHeader.JES_PTZ, body);
	}

	private WireClient control() throws DeviceIOException {
		if (control == null) throw new DeviceIOException("not connected");
		return control;
	}
}
