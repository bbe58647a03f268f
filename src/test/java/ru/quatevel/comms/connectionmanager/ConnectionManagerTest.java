package ru.quatevel.comms.connectionmanager;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;
import static ru.quatevel.comms.Fixtures.*;

import java.io.*;
import java.net.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.*;

import ru.quatevel.comms.connectionmanager.Connection.State;

@Timeout(15)
class ConnectionManagerTest {
	private final BlockingQueue<Connection> accepted = new LinkedBlockingQueue<>();
	private ConnectionHandler incomingHandler = new ConnectionHandler();
	private ConnectionManager cm;
	private Thread runner;
	private Listener listener;
	private InetSocketAddress listenAddress;

	@BeforeEach
	void start() throws IOException {
		cm = ConnectionManager.open();
		runner = new Thread(cm, "connection-manager");
		runner.start();
		listener = cm.addListener();
		listener.setHandler(new ListenerHandler() {
			@Override
			public void handleConnectionAccepted(Listener l, Connection c) {
				c.setHandler(incomingHandler);
				accepted.add(c);
			}
		});
		// Listener does not tell its bound port: take a free one
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			listenAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), free.getLocalPort());
		}
		listener.bind(listenAddress);
	}

	@AfterEach
	void stop() throws InterruptedException {
		cm.exit();
		runner.join(5000);
		assertFalse(runner.isAlive());
		cm.closeAll();
	}

	/** Returns {outgoing, incoming}. */
	private Connection[] connect(ConnectionHandler handler) throws Exception {
		Connection out = cm.addConnection();
		out.setHandler(handler);
		out.connect(listenAddress);
		Connection in = accepted.poll(5, SECONDS);
		assertNotNull(in);
		await(() -> out.getState() == State.CONNECTED);
		return new Connection[] {out, in};
	}

	@Test
	void echoesThroughIncomingConnectionThenClosesAll() throws Exception {
		incomingHandler = new ConnectionHandler() {
			@Override
			public void handleDataReceived(Connection c) {
				io(() -> {
					c.getOutputBuffer().write(c.getInputBuffer().readAllBytes());
					return null;
				});
			}
		};
		ByteArrayOutputStream echoed = new ByteArrayOutputStream();
		Connection[] c = connect(new ConnectionHandler() {
			@Override
			public void handleDataReceived(Connection conn) {
				echoed.writeBytes(io(conn.getInputBuffer()::readAllBytes));
			}
		});
		assertTrue(c[1].isIncoming());
		assertEquals(1, cm.getOutgoingConnectionsCount());
		assertEquals(1, cm.getIncomingConnectionsCount());

		c[0].getOutputBuffer().write("hello".getBytes());
		await(() -> echoed.size() == 5);
		assertEquals("hello", echoed.toString());

		Connection[] other = connect(new ConnectionHandler());
		cm.closeAll();
		assertEquals(Listener.State.CLOSED, listener.getState());
		assertEquals(State.CLOSED, other[0].getState());
		assertEquals(State.CLOSED, other[1].getState());
		assertTrue(cm.getListeners().isEmpty());
		assertEquals(0, cm.getOutgoingConnectionsCount() + cm.getIncomingConnectionsCount());
		cm.closeAll();
	}

	@Test
	void limitsAndReceiveTimeoutTriggerHandlers() throws Exception {
		AtomicInteger outputLimits = new AtomicInteger();
		Connection[] c = connect(new ConnectionHandler() {
			@Override
			public void handleOutputBufferLimitReached(Connection conn) {
				outputLimits.incrementAndGet();
			}
		});
		Connection[] a = connect(new ConnectionHandler());
		assertThrows(IllegalArgumentException.class, () -> a[0].setInputBufferLimit(-1));
		assertThrows(IllegalArgumentException.class, () -> a[0].setOutputBufferLimit(-1));
		assertThrows(IllegalArgumentException.class, () -> a[0].setReceiveTimeout(-1));
		// default handlers: input limit closes the incoming side, then the peer's end of stream closes the outgoing one
		a[1].setInputBufferLimit(3);
		a[0].getOutputBuffer().write(bytes(1, 2));
		await(() -> io(a[1].getInputBuffer()::available) == 2);
		assertEquals(State.CONNECTED, a[1].getState());
		a[0].getOutputBuffer().write(3);
		await(() -> a[1].getState() == State.CLOSED && a[0].getState() == State.CLOSED);

		Connection[] b = connect(new ConnectionHandler());
		long started = System.currentTimeMillis();
		b[1].setReceiveTimeout(200);
		await(() -> b[1].getState() == State.CLOSED);
		assertTrue(System.currentTimeMillis() - started >= 200);

		// with the manager stopped nothing is sent, so output piles up to the limit
		cm.exit();
		runner.join(5000);
		c[0].setOutputBufferLimit(4);
		c[0].getOutputBuffer().write(bytes(1, 2, 3));
		assertEquals(0, outputLimits.get());
		c[0].getOutputBuffer().write(4);
		assertEquals(1, outputLimits.get());
		assertEquals(State.CONNECTED, c[0].getState());
	}
}
