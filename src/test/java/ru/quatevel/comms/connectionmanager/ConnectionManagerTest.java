/*
 * Tests the event-driven connection manager, which runs on its own thread and owns a listener plus
 * the outgoing and incoming connections it creates. Each test gets a fresh manager bound to a free
 * loopback port. The listener's handler installs whatever incomingHandler holds at accept time and
 * queues the connection, and connect pairs an outgoing connection with the accepted one. Handlers
 * fire on the manager thread, so the test thread polls with await. Teardown stops and joins that
 * thread before closing whatever is left.
 */
package ru.quatevel.comms.connectionmanager;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;
import static ru.quatevel.comms.Fixtures.*;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.*;

import ru.quatevel.comms.connectionmanager.Connection.State;

@Timeout(15)
class ConnectionManagerTest {
	/**
	 * Filled by the listener handler on the manager thread and drained by connect on the test
	 * thread, hence a thread-safe queue.
	 */
	private final BlockingQueue<Connection> accepted = new LinkedBlockingQueue<>();
	/**
	 * Read when each connection is accepted, so a test that replaces it must do so before calling
	 * connect.
	 */
	private ConnectionHandler incomingHandler = new ConnectionHandler();
	private ConnectionManager cm;
	private Thread runner;
	private Listener listener;
	private InetSocketAddress listenAddress;

	@BeforeEach
	void start() throws IOException {
		// The manager runs on runner until exit is called. addListener is called after start,
		// while the loop is already live.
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
		listenAddress = freeAddress();
		listener.bind(listenAddress);
	}

	private static InetSocketAddress freeAddress() throws IOException {
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return new InetSocketAddress(InetAddress.getLoopbackAddress(), free.getLocalPort());
		}
	}

	@AfterEach
	void stop() throws InterruptedException {
		cm.exit();
		runner.join(5000);
		assertFalse(runner.isAlive());
		// closeAll after exit must succeed even though exit already closed everything.
		cm.closeAll();
	}

	/** Returns {outgoing, incoming}. */
	private Connection[] connect(ConnectionHandler handler) throws Exception {
		Connection out = cm.addConnection();
		out.setHandler(handler);
		out.connect(listenAddress);
		// Waits up to 5 seconds for the manager thread to accept. A null means the connect never
		// completed.
		Connection in = accepted.poll(5, SECONDS);
		assertNotNull(in);
		// The incoming side can be accepted before the outgoing side has seen its own connect
		// complete, so its state is awaited separately.
		await(() -> out.getState() == State.CONNECTED);
		return new Connection[] {out, in};
	}

	@Test
	void echoesThroughIncomingConnectionThenClosesAll() throws Exception {
		incomingHandler = new ConnectionHandler() {
			@Override
			public void handleDataReceived(Connection c) {
				io(() -> {
					// Echoes whatever arrived back to the sender, running on the manager thread.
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
		// Closes the listener and both pairs of connections and empties the registries. The second
		// call has nothing left to close.
		cm.closeAll();
		assertEquals(Listener.State.CLOSED, listener.getState());
		assertEquals(State.CLOSED, other[0].getState());
		assertEquals(State.CLOSED, other[1].getState());
		assertTrue(cm.getListeners().isEmpty());
		assertEquals(0, cm.getOutgoingConnectionsCount() + cm.getIncomingConnectionsCount());
		cm.closeAll();

		// a user closes a listener while closeAllListeners runs: the user's close holds the listener, then needs the set
		Listener closedByUser = cm.addListener();
		Thread closer = new Thread(cm::closeAllListeners);
		closer.setDaemon(true);
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			synchronized (closedByUser) {
				closer.start();
				// Waiting for BLOCKED means the closer is already inside closeAllListeners when
				// close runs here with the listener's monitor held. A deadlock would trip the
				// 5-second timeout.
				await(() -> closer.getState() == Thread.State.BLOCKED);
				closedByUser.close();
			}
			closer.join();
		});
		assertTrue(cm.getListeners().isEmpty());
	}

	@Test
	void limitsAndReceiveTimeoutTriggerHandlers() throws Exception {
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
		// Nothing is sent on b, so after 200 ms without data the default handler closes the
		// incoming side.
		b[1].setReceiveTimeout(200);
		await(() -> b[1].getState() == State.CLOSED);
		assertTrue(System.currentTimeMillis() - started >= 200);

		// a manager that does not run sends nothing, so output piles up to the limit
		ConnectionManager idle = ConnectionManager.open();
		Connection pending = idle.addConnection();
		AtomicInteger outputLimits = new AtomicInteger();
		pending.setHandler(new ConnectionHandler() {
			@Override
			public void handleOutputBufferLimitReached(Connection conn) {
				outputLimits.incrementAndGet();
			}
		});
		pending.setOutputBufferLimit(4);
		pending.getOutputBuffer().write(bytes(1, 2, 3));
		assertEquals(0, outputLimits.get());
		// The fourth byte reaches limit 4 and fires the handler once.
		pending.getOutputBuffer().write(4);
		assertEquals(1, outputLimits.get());
		// No exit is needed here, since idle never ran.
		idle.closeAll();
	}

	@Test
	void refusedConnectIsDeregistered() throws Exception {
		Connection refused = cm.addConnection();
		// Nobody listens on the free port, so the connect fails on the manager thread, which
		// closes and deregisters the connection.
		refused.connect(freeAddress());
		await(() -> refused.getState() == State.CLOSED && cm.getOutgoingConnectionsCount() == 0);
		refused.close(); // a later close has no effect
		assertEquals(0, cm.getOutgoingConnectionsCount() + cm.getIncomingConnectionsCount());
	}

	@Test
	void exitClosesListenerAndConnections() throws Exception {
		Connection[] c = connect(new ConnectionHandler());
		cm.exit();
		runner.join(5000);
		assertEquals(Listener.State.CLOSED, listener.getState());
		assertEquals(State.CLOSED, c[0].getState());
		assertEquals(State.CLOSED, c[1].getState());
		assertTrue(cm.getListeners().isEmpty());
		assertEquals(0, cm.getOutgoingConnectionsCount() + cm.getIncomingConnectionsCount());
		// The listening socket is closed too, so a plain socket to its address is refused.
		assertThrows(ConnectException.class, () -> new Socket(listenAddress.getAddress(), listenAddress.getPort()));
	}
}
