/*
 * Runs client sessions against a scripted peer on the other end of a socket pair. Each session
 * sends a packed request and blocks until it has unpacked the reply. The request and response
 * types here adapt the Fixtures header and value classes to the session API. The peer future
 * returns the bytes it received, so each test checks the wire format of its requests as well as
 * the decoded responses. A last test checks how a received unit is matched against a response
 * descriptor, and that a stream cut short ends a request in EndOfStreamException.
 */
package ru.quatevel.comms.session.client;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Timeout.ThreadMode.SEPARATE_THREAD;
import static ru.quatevel.comms.Fixtures.*;

import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.quatevel.comms.Fixtures.Hdr;
import ru.quatevel.comms.Fixtures.Val;
import ru.quatevel.comms.binary.*;
import ru.quatevel.comms.binobject.Packable;
import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.connection.socket.SocketConnection;
import ru.quatevel.comms.session.client.basic.*;
import ru.quatevel.comms.session.client.simple.*;
import ru.quatevel.comms.stream.binary.EndOfStreamException;
import ru.quatevel.comms.unitstream.basic.BasicIncomingUnit;
import ru.quatevel.comms.unitstream.basic.BasicOutgoingUnit;
import ru.quatevel.comms.unitstream.basic.factory.BasicIncomingObjectFactory;

@Timeout(value = 10, threadMode = SEPARATE_THREAD)
class ClientSessionTest {
	public static class Ping extends AbstractRequest {
		final int code;

		Ping(int code) {
			this.code = code;
		}

		@Override
		public Binary pack() {
			// Each int becomes one byte on the wire, so code 0x7F is sent as the single byte the
			// peer reports.
			return new Binary(new int[] {code});
		}
	}

	public static class Pong extends AbstractResponse {
		int n;
		String s;

		@Override
		public void unpack(Binary b) throws BufferUnderflowException, BufferUnpackException {
			BinaryUnpacker u = new BinaryUnpacker(b, BE);
			// Reply bytes 0x01, 0x02 give n = 0x0102, and the remaining 0, 2, 'o', 'k' unpack as
			// "ok".
			n = u.getInt16();
			s = u.getString();
		}
	}

	public static class ReqHdr extends AbstractRequestHeader<Integer> {
		final Hdr h;

		ReqHdr(int id) {
			h = new Hdr(id);
		}

		@Override
		public Integer getId() {
			return h.id;
		}

		@Override
		public void setBodyLength(int len) {
			h.len = len;
		}

		@Override
		public Binary pack() {
			return h.pack();
		}
	}

	public static class RespHdr extends AbstractResponseHeader<Integer> {
		final Hdr h = new Hdr();

		@Override
		public Integer getId() {
			return h.id;
		}

		@Override
		public int getBodyLength() {
			return h.len;
		}

		@Override
		public void unpack(Binary b) throws BufferUnderflowException {
			h.unpack(b);
		}
	}

	@Test
	void simpleSessionExecutesRequest() throws Exception {
		Socket[] pair = socketPair();
		try {
			// The peer reads one request byte before answering with the six-byte reply.
			CompletableFuture<byte[]> peer = peer(pair[1], new int[] {1}, bytes(0x01, 0x02, 0, 2, 'o', 'k'));
			// 6 is the fixed reply length, matching the six bytes the peer sends.
			SimpleClientSession<Ping, Pong> session = new SimpleClientSession<>(new SocketConnection(pair[0]), 6, Pong.class);
			Pong r = session.executeRequest(new Ping(0x7F));
			assertEquals(0x0102, r.n);
			assertEquals("ok", r.s);
			assertArrayEquals(bytes(0x7F), peer.get(5, SECONDS));
		} finally {
			closeAll(pair);
		}
	}

	@Test
	void basicSessionsExecuteRequests() throws Exception {
		Socket[] pair = socketPair();
		try {
			// The counts 7, 3, 7 match the three requests in order: a three-byte header with a
			// four-byte body, then a header alone, then a header and body again.
			CompletableFuture<byte[]> peer = peer(pair[1], new int[] {7, 3, 7},
					unit(2, new Val(6)), unit(4, new Val(8)), unit(6, null));
			Connection conn = new SocketConnection(pair[0]);

			BasicClientSession<Integer, ReqHdr, Packable, Integer, RespHdr, Unpackable> s =
					new BasicClientSession<>(conn, 3, RespHdr.class);
			RequestDescriptor<Integer, ReqHdr, Packable, Val> req = new RequestDescriptor<>(1, Val.class) {
				@Override
				protected ReqHdr createHeader() {
					return new ReqHdr(getId());
				}
			};
			ResponseDescriptor<Integer, RespHdr, Unpackable, Val> resp = new ResponseDescriptor<>(2, Val.class);
			s.registerResponse(resp);
			// The request carries 5 under id 1, and the descriptor for id 2 turns the reply body
			// into a Val holding 6.
			assertEquals(6, resp.wrap(s.executeRequest(req.create(new Val(5)))).getBody().v);

			BasicClientSession1<Integer, Hdr, Val, Unpackable> s1 = new BasicClientSession1<>(conn, 3, Hdr.class);
			// Reply id 4 is mapped to Val, so its body decodes.
			s1.registerResponse(4, Val.class);
			BasicIncomingUnit<Hdr, Unpackable, ?> u1 = s1.executeRequest(new BasicOutgoingUnit<>(new Hdr(3), null));
			assertEquals(4, u1.getHeader().id);
			assertEquals(8, ((Val) u1.getBody()).v);

			BasicClientSession2<Integer, Hdr, Val> s2 = new BasicClientSession2<>(conn, 3, Hdr.class);
			BasicIncomingUnit<Hdr, Val, ?> u2 = s2.executeRequest(new BasicOutgoingUnit<>(new Hdr(5), new Val(9)));
			assertEquals(6, u2.getHeader().id);
			// Reply 6 was sent without a body, so the unit carries null.
			assertNull(u2.getBody());

			assertArrayEquals(concat(unit(1, new Val(5)), unit(3, null), unit(5, new Val(9))), peer.get(5, SECONDS));
		} finally {
			closeAll(pair);
		}
	}

	private static <B extends Unpackable> ResponseWrapper<Hdr, B> wrap(int id, Class<B> body,
			BasicIncomingUnit<Hdr, Unpackable, ?> u) throws UnwantedResponseException {
		return new ResponseDescriptor<Integer, Hdr, Unpackable, B>(id, body).wrap(u);
	}

	@Test
	void unwantedOrMissingResponsesAreRejected() throws Exception {
		BasicIncomingObjectFactory<Integer, Hdr, Unpackable> f = new BasicIncomingObjectFactory<>(3, Hdr.class);
		f.registerIncomingUnitBodyClass(1, Val.class);
		BasicIncomingUnit<Hdr, Unpackable, ?> withBody = new BasicIncomingUnit<>(f);
		withBody.unpack(new Binary(unit(1, new Val(1))));
		BasicIncomingUnit<Hdr, Unpackable, ?> empty = new BasicIncomingUnit<>(f);
		empty.unpack(new Binary(unit(3, null)));

		// wrap rejects, in order, a different id, a body where none was expected, a missing body
		// and a body of another class. Only a matching id with no body expected and none present
		// succeeds.
		assertThrows(UnwantedResponseException.class, () -> wrap(2, Val.class, withBody));
		assertThrows(UnwantedResponseException.class, () -> wrap(1, null, withBody));
		assertThrows(UnwantedResponseException.class, () -> wrap(3, Val.class, empty));
		assertThrows(UnwantedResponseException.class, () -> wrap(1, Hdr.class, withBody));
		assertNull(wrap(3, null, empty).getBody());

		Socket[] pair = socketPair();
		try {
			BasicClientSession2<Integer, Hdr, Val> s = new BasicClientSession2<>(new SocketConnection(pair[0]), 3, Hdr.class);
			// Two bytes are less than a three-byte header, and shutting the output leaves nothing
			// more to read.
			pair[1].getOutputStream().write(bytes(1, 0));
			pair[1].shutdownOutput();
			assertThrows(EndOfStreamException.class, () -> s.executeRequest(new BasicOutgoingUnit<>(new Hdr(1), null)));
		} finally {
			closeAll(pair);
		}
	}
}
