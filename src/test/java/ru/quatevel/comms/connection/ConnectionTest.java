/*
 * Checks the blocking connection layer. Two socket connections over loopback exchange bytes and
 * see end of stream after the peer closes. A dumper wrapping a loopback buffer connection prints
 * each direction's traffic as hex to standard output. Closed, silent or refused connections raise
 * IOException subclasses. The class timeout runs in a separate thread, so a blocked read ends the
 * test instead of hanging it.
 */
package ru.quatevel.comms.connection;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Timeout.ThreadMode.SEPARATE_THREAD;
import static ru.quatevel.comms.Fixtures.*;

import java.io.*;
import java.net.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.quatevel.comms.connection.buffer.ConnectionBuffer;
import ru.quatevel.comms.connection.dumper.ConnectionDumper;
import ru.quatevel.comms.connection.socket.SocketConnection;

@Timeout(value = 10, threadMode = SEPARATE_THREAD)
class ConnectionTest {
	@Test
	void socketConnectionsExchangeBytes() throws Exception {
		// Port 0 picks a free port. A backlog of 1 is enough for the single client, which connects
		// before accept is called.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SocketConnection client = new SocketConnection("127.0.0.1", ss.getLocalPort());
			SocketConnection server = new SocketConnection(ss.accept());
			try {
				client.getOutputStream().write(bytes(1, 2, 3));
				assertArrayEquals(bytes(1, 2, 3), server.getInputStream().readNBytes(3));
				server.getOutputStream().write(4);
				assertEquals(4, client.getInputStream().read());
				server.close();
				assertTrue(server.isClosed());
				assertEquals(-1, client.getInputStream().read());
			} finally {
				closeAll(client::close, server::close);
			}
		}
	}

	@Test
	void dumperLogsTrafficOfBufferConnection() throws Exception {
		ConnectionBuffer real = new ConnectionBuffer();
		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The dumper writes to System.out, so it is redirected into a byte array for the final
		// check and restored in finally.
		System.setOut(new PrintStream(log, true));
		try {
			Connection d = new ConnectionDumper(real);
			d.getOutputStream().write(bytes(1, 0xAB));
			byte[] got = new byte[4];
			// Only two bytes are waiting, so the four-byte array keeps zeros in its tail and the
			// log shows only the bytes actually read.
			assertEquals(2, d.getInputStream().read(got));
			assertArrayEquals(bytes(1, 0xAB, 0, 0), got);
			d.getOutputStream().write(0xFF);
			assertEquals(0xFF, d.getInputStream().read());
			assertEquals(-1, d.getInputStream().read());
			d.close();
			assertTrue(d.isClosed());
		} finally {
			System.setOut(stdout);
		}
		// ">>" marks bytes written and "<<" marks bytes read, one line per call.
		assertEquals(">>01 AB\n<<01 AB\n>>FF\n<<FF\n", log.toString());
		assertTrue(real.isClosed());
	}

	@Test
	void failuresSurfaceAsIOExceptions() throws Exception {
		ConnectionBuffer closed = new ConnectionBuffer();
		// Closing the filter also closes the wrapped buffer, which then refuses its streams and
		// the dumper's construction.
		new FilterConnection(closed).close();
		assertThrows(IOException.class, closed::getInputStream);
		assertThrows(IOException.class, closed::getOutputStream);
		assertThrows(IOException.class, () -> new ConnectionDumper(closed));

		Socket[] pair = socketPair();
		SocketConnection c = new SocketConnection(pair[0]);
		try {
			// The peer end of the pair never writes, so the read times out after 50 ms.
			c.setReceiveTimeout(50);
			assertThrows(SocketTimeoutException.class, () -> c.getInputStream().read());
			c.close();
			assertThrows(IOException.class, c::getInputStream);
		} finally {
			closeAll(pair);
		}

		int port;
		// Closing the server socket at once frees the port, so the connect below is refused.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = ss.getLocalPort();
		}
		assertThrows(ConnectException.class, () -> new SocketConnection(InetAddress.getLoopbackAddress(), port));
	}
}
