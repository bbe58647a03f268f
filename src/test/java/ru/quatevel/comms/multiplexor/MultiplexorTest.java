/*
 * Drives the selector-based multiplexor by hand on the test thread. dispatchUntil calls
 * selectAndDispatch until a condition holds, and the recorder handler logs connection events into
 * events. One test accepts a loopback connection and streams a message from an outgoing connection
 * into a buffer, then runs until end of stream. The other checks that a refused non-blocking
 * connect yields exactly one error event. Registrations change between dispatch rounds, in the
 * order each stage needs.
 */
package ru.quatevel.comms.multiplexor;

import static org.junit.jupiter.api.Assertions.*;
import static ru.quatevel.comms.Fixtures.*;

import java.io.IOException;
import java.net.*;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.quatevel.comms.buffer.InputBuffer;
import ru.quatevel.comms.buffer.InputOutputBuffer;
import ru.quatevel.comms.multiplexor.socket.*;

@Timeout(10)
class MultiplexorTest {
	private final Multiplexor m = new Multiplexor();
	private final List<String> events = new ArrayList<>();

	/**
	 * Declared only because the field initializer that creates the multiplexor can throw
	 * IOException.
	 */
	MultiplexorTest() throws IOException {
	}

	private void dispatchUntil(BooleanSupplier done) throws Exception {
		// Sets a five-second deadline. Each round blocks for at most 50 ms, and a failure lists
		// the events seen so far.
		long end = System.nanoTime() + 5_000_000_000L;
		while (!done.getAsBoolean()) {
			assertTrue(System.nanoTime() < end, "events so far: " + events);
			m.selectAndDispatch(50);
		}
	}

	private SocketConnectionHandler recorder() {
		return new SocketConnectionHandler() {
			@Override
			public void handleConnectionEstablished(SocketConnection c) {
				events.add("connected");
			}

			@Override
			public void handleConnectionError(SocketConnection c, IOException cause) {
				events.add("error");
			}

			@Override
			public void handleInputDataAvailable(SocketConnection c) {
				events.add("input");
			}

			@Override
			public void handleEndOfStream(SocketConnection c) {
				events.add("eof");
				// Deregistering at end of stream stops further dispatch for a closed peer.
				m.remove(c);
			}
		};
	}

	@Test
	void acceptsConnectionAndReadsMessage() throws Exception {
		SocketListener listener = new SocketListener();
		SocketConnection out = new SocketConnection();
		InputOutputBuffer received = new InputOutputBuffer();
		SocketConnection[] in = new SocketConnection[1];
		try {
			listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			listener.setHandler(new SocketListenerHandler() {
				@Override
				public void handleConnectionAccepted(SocketListener l, SocketConnection c) {
					in[0] = c;
					// Incoming bytes are written into the output side of received, so the test can
					// count and read them.
					c.setInputBuffer(received.getOutputStream());
					c.setHandler(recorder());
					try {
						m.addReadable(c);
					} catch (ClosedChannelException e) {
						// The handler method does not declare checked exceptions, so the failure
						// is rethrown unchecked.
						throw new IllegalStateException(e);
					}
				}
			});
			m.addAcceptable(listener);

			out.setHandler(recorder());
			out.setOutputBuffer(new InputBuffer("hello".getBytes()).getInputStream());
			// A non-blocking connect may finish at once, and only an unfinished one needs connect
			// interest.
			if (!out.connect(listener.getChannel().getLocalAddress())) {
				m.addConnectable(out);
			}
			dispatchUntil(() -> in[0] != null && events.contains("connected"));
			assertTrue(in[0].isIncoming());
			assertFalse(out.isIncoming());

			m.addWritable(out);
			// Once connected, connect interest is swapped for write interest so the multiplexor
			// sends the five bytes.
			m.removeConnectable(out);
			dispatchUntil(() -> received.getBufferSize() == 5);
			m.removeWritable(out);
			m.addReadable(out); // its last interest was just removed, no select since
			assertArrayEquals("hello".getBytes(), received.getInputStream().readAllBytes());
			assertTrue(events.contains("input"));

			out.close();
			// Closing out makes the incoming side read end of stream, which the recorder logs and
			// deregisters.
			dispatchUntil(() -> events.contains("eof"));
		} finally {
			closeAll(listener::close, out::close, () -> in[0].close(), m::close);
		}
	}

	@Test
	void refusedConnectIsReportedAsError() throws Exception {
		int port;
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = ss.getLocalPort();
		}
		SocketConnection out = new SocketConnection();
		try {
			out.setHandler(recorder());
			assertFalse(out.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
			assertTrue(out.isConnecting());
			m.addConnectable(out);
			dispatchUntil(() -> events.contains("error"));
			// A refused connect reports only an error, with no connected, input or eof events.
			assertEquals(List.of("error"), events);
			assertFalse(out.isConnected());
			m.remove(out); // its key is already cancelled
			// A zero-timeout round after removal must dispatch nothing more for the failed
			// connection.
			m.selectAndDispatch(0);
			assertEquals(List.of("error"), events);
		} finally {
			closeAll(out::close, m::close);
		}
	}
}
