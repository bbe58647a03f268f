/*
 * Runs a server session on one end of a socket pair while the test plays the client through a unit
 * stream on the other end. SessionRunner drives the session on its own thread until it ends.
 * stateAtEnd joins that thread before reading the final state, so the state is read only after the
 * session has stopped. The tests cover normal completion after served requests, and termination on
 * a handler failure or on end of stream.
 */
package ru.quatevel.comms.session.server;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Timeout.ThreadMode.SEPARATE_THREAD;
import static ru.quatevel.comms.Fixtures.*;

import java.io.IOException;
import java.net.Socket;

import org.junit.jupiter.api.*;

import ru.quatevel.comms.Fixtures.Hdr;
import ru.quatevel.comms.Fixtures.Val;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.connection.socket.SocketConnection;
import ru.quatevel.comms.session.AbstractSession.State;
import ru.quatevel.comms.session.*;
import ru.quatevel.comms.unitstream.basic.BasicIncomingUnit;
import ru.quatevel.comms.unitstream.basic.BasicOutgoingUnit;
import ru.quatevel.comms.unitstream.basic.factory.BasicIncomingObjectFactory;
import ru.quatevel.comms.unitstream.basic.factory.BasicUnitStream;

@Timeout(value = 10, threadMode = SEPARATE_THREAD)
class ServerSessionTest {
	/** Answers request 1 with value + 1 as response 2, completes on request 9, fails on anything else. */
	static class Incrementer extends AbstractServerSession<BasicOutgoingUnit<Hdr, Val>,
			BasicIncomingUnit<Hdr, Val, BasicIncomingObjectFactory<Integer, Hdr, Val>>, BasicUnitStream<Integer, Hdr, Val>> {
		Incrementer(Connection c) throws IOException {
			// The header length is 3. Only request id 1 is registered with a Val body, so other
			// ids arrive without one.
			super(new BasicUnitStream<>(c, 3, Hdr.class));
			getMessageStream().registerIncomingUnitBodyClass(1, Val.class);
		}

		@Override
		protected void validateReceivedMessage(BasicIncomingUnit<Hdr, Val, BasicIncomingObjectFactory<Integer, Hdr, Val>> m) {
		}

		@Override
		protected void handleReceivedMessage(BasicIncomingUnit<Hdr, Val, BasicIncomingObjectFactory<Integer, Hdr, Val>> m)
				throws HandlerException {
			int id = m.getHeader().id;
			if (id != 1 && id != 9) {
				throw new HandlerException("unexpected request " + id);
			}
			try {
				if (id == 1) {
					sendResponse(new BasicOutgoingUnit<>(new Hdr(2), new Val(m.getBody().v + 1)));
				} else {
					complete();
				}
			} catch (Exception e) {
				throw new HandlerException("handling failed", e);
			}
		}
	}

	/**
	 * JUnit creates a new instance per test, so each test has its own socket pair and client
	 * stream.
	 */
	private final Socket[] pair = socketPair();
	private final BasicUnitStream<Integer, Hdr, Val> client = new BasicUnitStream<>(new SocketConnection(pair[0]), 3, Hdr.class);

	ServerSessionTest() throws IOException {
		// Responses arrive as id 2 carrying a Val.
		client.registerIncomingUnitBodyClass(2, Val.class);
	}

	@AfterEach
	void close() {
		closeAll(pair);
	}

	private Thread runner;

	private Incrementer start() throws IOException {
		Incrementer s = new Incrementer(new SocketConnection(pair[1]));
		runner = new Thread(new SessionRunner<>(s));
		runner.start();
		return s;
	}

	private State stateAtEnd(Incrementer s) throws InterruptedException {
		// Waits up to 5 seconds, by which time the session must have ended on its own.
		runner.join(5000);
		assertFalse(runner.isAlive());
		return s.getState();
	}

	private void send(int id, Val body) throws Exception {
		client.sendUnit(new BasicOutgoingUnit<>(new Hdr(id), body));
	}

	@Test
	void runnerServesRequestsUntilCompleted() throws Exception {
		Incrementer s = start();
		// 41 gives 42 and -1 gives 0.
		for (int v : new int[] {41, -1}) {
			send(1, new Val(v));
			BasicIncomingUnit<Hdr, Val, ?> resp = client.receiveUnit(true);
			assertEquals(2, resp.getHeader().id);
			assertEquals(v + 1, resp.getBody().v);
		}
		send(9, null);
		assertEquals(State.COMPLETED_NORMAL, stateAtEnd(s));
		// A completed session rejects further completion and dispatch.
		assertThrows(SessionStateException.class, s::complete);
		assertThrows(SessionStateException.class, () -> s.dispatchIncomingData(false));
	}

	@Test
	void handlerFailureOrPeerLossTerminatesSession() throws Exception {
		Incrementer failing = start();
		// Id 3 is neither 1 nor 9, so the handler throws and the session ends terminated rather
		// than normal.
		send(3, null);
		assertEquals(State.COMPLETED_TERMINATED, stateAtEnd(failing));

		Incrementer lost = start();
		// Shutting the client's output makes the session's next read see end of stream, which also
		// terminates it.
		pair[0].shutdownOutput();
		assertEquals(State.COMPLETED_TERMINATED, stateAtEnd(lost));
	}
}
