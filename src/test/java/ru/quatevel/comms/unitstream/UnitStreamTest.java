/*
 * Tests unit streams that frame messages over a connection. The simple stream carries fixed-length
 * units, and the basic stream carries a header plus a body, where the header id chooses the
 * registered body class. A ConnectionBuffer serves as a loopback connection, so units sent on a
 * stream come back when received on the same stream. The socket test covers blocking across split
 * writes. Further tests check that non-blocking receives return null until a whole unit is
 * buffered, and that unknown, short and truncated input is rejected.
 */
package ru.quatevel.comms.unitstream;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Timeout.ThreadMode.SEPARATE_THREAD;
import static ru.quatevel.comms.Fixtures.*;

import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.quatevel.comms.Fixtures.Hdr;
import ru.quatevel.comms.Fixtures.Val;
import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.connection.buffer.ConnectionBuffer;
import ru.quatevel.comms.connection.socket.SocketConnection;
import ru.quatevel.comms.stream.binary.EndOfStreamException;
import ru.quatevel.comms.unitstream.basic.BasicIncomingUnit;
import ru.quatevel.comms.unitstream.basic.BasicOutgoingUnit;
import ru.quatevel.comms.unitstream.basic.factory.BasicUnitStream;
import ru.quatevel.comms.unitstream.simple.factory.SimpleUnitStream;

@Timeout(value = 10, threadMode = SEPARATE_THREAD)
class UnitStreamTest {
	private static BasicUnitStream<Integer, Hdr, Unpackable> basic(ConnectionBuffer c) throws Exception {
		// Headers are three bytes, and only id 1 has a body class, Val.
		BasicUnitStream<Integer, Hdr, Unpackable> s = new BasicUnitStream<>(c, 3, Hdr.class);
		s.registerIncomingUnitBodyClass(1, Val.class);
		return s;
	}

	@Test
	void simpleStreamBlocksUntilWholeUnitArrives() throws Exception {
		Socket[] pair = socketPair();
		try {
			SimpleUnitStream<Val> s = new SimpleUnitStream<>(new SocketConnection(pair[0]), 4, Val.class);
			OutputStream peer = pair[1].getOutputStream();
			// The peer splits the first unit across a 100 ms pause and sends the second unit right
			// after.
			CompletableFuture.runAsync(() -> io(() -> {
				peer.write(bytes(0x01, 0x02));
				Thread.sleep(100);
				peer.write(bytes(0x03, 0x04, 0xFF, 0xFF, 0xFF, 0xFE));
				return null;
			}));
			// A blocking receive waits until all four bytes of a unit are in, then decodes
			// big-endian: 01 02 03 04 gives 0x01020304 and FF FF FF FE gives -2.
			assertEquals(0x01020304, s.receiveUnit(true).v);
			assertEquals(-2, s.receiveUnit(true).v);
			s.sendUnit(new Val(0x0A0B0C0D));
			assertArrayEquals(bytes(0x0A, 0x0B, 0x0C, 0x0D), pair[1].getInputStream().readNBytes(4));
		} finally {
			closeAll(pair);
		}
	}

	@Test
	void basicStreamDecodesBodiesByHeaderId() throws Exception {
		BasicUnitStream<Integer, Hdr, Unpackable> s = basic(new ConnectionBuffer());
		s.sendUnit(new BasicOutgoingUnit<>(new Hdr(1), new Val(-7)));
		s.sendUnit(new BasicOutgoingUnit<>(new Hdr(2), null));
		// The loopback buffer returns the units in the order they were sent.
		BasicIncomingUnit<Hdr, Unpackable, ?> u = s.receiveUnit(true);
		assertEquals(1, u.getHeader().id);
		// The sender filled in the body length, four bytes for a Val.
		assertEquals(4, u.getHeader().len);
		assertEquals(-7, ((Val) u.getBody()).v);
		u = s.receiveUnit(true);
		assertEquals(2, u.getHeader().id);
		// Id 2 has no registered body class and was sent without a body.
		assertNull(u.getBody());
	}

	@Test
	void nonBlockingReceiveWaitsForWholeUnit() throws Exception {
		ConnectionBuffer bc = new ConnectionBuffer();
		ConnectionBuffer sc = new ConnectionBuffer();
		BasicUnitStream<Integer, Hdr, Unpackable> b = basic(bc);
		SimpleUnitStream<Val> s = new SimpleUnitStream<>(sc, 4, Val.class);
		byte[] bu = unit(1, new Val(5));
		byte[] su = new Val(6).pack().toByteArray();
		// Feeds both streams one byte at a time, seven bytes for the basic unit and four for the
		// simple one. Each receive before the last byte must return null.
		for (int i = 0; i < bu.length; i++) {
			assertNull(b.receiveUnit(false));
			bc.getOutputStream().write(bu[i]);
			if (i < su.length) {
				assertNull(s.receiveUnit(false));
				sc.getOutputStream().write(su[i]);
			}
		}
		assertEquals(5, ((Val) b.receiveUnit(false).getBody()).v);
		assertEquals(6, s.receiveUnit(false).v);
		// Both buffers are empty again, so a further receive returns null.
		assertNull(b.receiveUnit(false));
		assertNull(s.receiveUnit(false));
	}

	@Test
	void rejectsUnknownShortAndTruncatedUnits() throws Exception {
		ConnectionBuffer c = new ConnectionBuffer();
		BasicUnitStream<Integer, Hdr, Unpackable> s = basic(c);
		c.getOutputStream().write(unit(9, new Val(1)));
		// Id 9 has no registered body class.
		assertThrows(InvalidUnitReceivedException.class, () -> s.receiveUnit(true));

		BasicIncomingUnit<Hdr, Unpackable, ?> u = new BasicIncomingUnit<>(s.getFactory());
		// Two bytes cannot hold the three-byte header.
		assertThrows(BufferUnderflowException.class, () -> u.unpack(new Binary(bytes(1, 0))));
		// The three bytes after the header cannot fill a four-byte Val body.
		assertThrows(BufferUnderflowException.class, () -> u.unpack(new Binary(bytes(1, 0, 4, 0, 0, 0))));
		assertThrows(BufferUnderflowException.class, () -> new Val().unpack(new Binary(bytes(1, 2, 3))));

		ConnectionBuffer sc = new ConnectionBuffer();
		// A unit length of 2 is too short for a four-byte Val, so the received unit is invalid.
		SimpleUnitStream<Val> tooShort = new SimpleUnitStream<>(sc, 2, Val.class);
		sc.getOutputStream().write(bytes(1, 2, 3));
		assertThrows(InvalidUnitReceivedException.class, () -> tooShort.receiveUnit(true));
		SimpleUnitStream<Val> truncated = new SimpleUnitStream<>(sc, 4, Val.class);
		// Fewer than four bytes remain and no more will be written, so a blocking receive ends
		// with end of stream instead of waiting.
		assertThrows(EndOfStreamException.class, () -> truncated.receiveUnit(true));
	}
}
