package ru.quatevel.comms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.*;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import ru.quatevel.comms.binary.*;
import ru.quatevel.comms.binobject.AbstractRepackableObject;
import ru.quatevel.comms.binobject.Repackable;
import ru.quatevel.comms.session.client.basic.AbstractMessageHeader;
import ru.quatevel.comms.unitstream.BidirectionalUnit;

/** Units, sockets and waiting shared by the tests. */
public final class Fixtures {
	/**
	 * Every fixture unit is big-endian.
	 */
	public static final ByteOrder BE = ByteOrder.BIG_ENDIAN;

	/** Unit header: id (int8) and body length (int16). */
	public static class Hdr extends AbstractMessageHeader<Integer> {
		/**
		 * Public, so tests can set and compare the fields directly.
		 */
		public int id, len;

		public Hdr() {
		}

		public Hdr(int id) {
			this.id = id;
		}

		@Override
		public Integer getId() {
			return id;
		}

		@Override
		public int getBodyLength() {
			return len;
		}

		@Override
		public void setBodyLength(int len) {
			this.len = len;
		}

		@Override
		public Binary pack() {
			return header(id, len);
		}

		@Override
		public void unpack(Binary b) throws BufferUnderflowException {
			BinaryUnpacker u = new BinaryUnpacker(b, BE);
			id = u.getInt8();
			// The header is 3 bytes: an 8-bit id, then a 16-bit body length.
			len = u.getInt16();
		}
	}

	/** A 4-byte value: a unit of a simple stream, a body in a basic one. */
	public static class Val extends AbstractRepackableObject implements Repackable, BidirectionalUnit {
		public int v;

		public Val() {
			super(BE);
		}

		public Val(int v) {
			this();
			this.v = v;
		}

		@Override
		public void packData(BinaryPacker p) {
			p.putInt32(v);
		}

		@Override
		public void unpackData(BinaryUnpacker u) throws BufferUnderflowException {
			v = u.getInt32();
		}
	}

	public static Binary header(int id, int len) {
		BinaryPacker p = new BinaryPacker(BE);
		p.putInt8(id);
		p.putInt16(len);
		return p.toBinary();
	}

	public static byte[] unit(int id, Val body) throws Exception {
		Binary b = body == null ? null : body.pack();
		// A null body gives a header with length 0.
		return Binary.concat(header(id, b == null ? 0 : b.length()), b).toByteArray();
	}

	public static byte[] bytes(int... v) {
		return new Binary(v).toByteArray();
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			o.writeBytes(p);
		}
		return o.toByteArray();
	}

	/** Two connected sockets on 127.0.0.1, {client, server}; reads give up after 5 s. */
	public static Socket[] socketPair() throws IOException {
		// Listens on loopback only, with a backlog of 1. Closing the server socket after accept
		// leaves the pair connected.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The client connect completes into the backlog before accept is called, so this order
			// does not block.
			Socket[] pair = {new Socket(ss.getInetAddress(), ss.getLocalPort()), ss.accept()};
			for (Socket s : pair) {
				// A test whose peer never answers fails instead of hanging.
				s.setSoTimeout(5000);
			}
			return pair;
		}
	}

	/** A peer on its own thread: for each step reads reqLens[i] bytes, then writes resps[i]; yields all it read. */
	public static CompletableFuture<byte[]> peer(Socket s, int[] reqLens, byte[]... resps) {
		return CompletableFuture.supplyAsync(() -> io(() -> {
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			for (int i = 0; i < reqLens.length; i++) {
				got.writeBytes(s.getInputStream().readNBytes(reqLens[i]));
				s.getOutputStream().write(resps[i]);
			}
			return got.toByteArray();
		}), r -> {
			// Each peer gets its own daemon thread, so a blocked peer neither keeps the JVM alive
			// nor holds a pool thread.
			Thread t = new Thread(r);
			t.setDaemon(true);
			t.start();
		});
	}

	/** Calls c from a lambda or handler that may not throw checked exceptions. */
	public static <T> T io(Callable<T> c) {
		try {
			return c.call();
		} catch (Exception e) {
			// A checked exception is wrapped in IllegalStateException, and the future then
			// completes exceptionally with it.
			throw new IllegalStateException(e);
		}
	}

	public static void await(BooleanSupplier cond) throws InterruptedException {
		// A 5 s deadline polled every 5 ms. nanoTime measures elapsed time regardless of
		// wall-clock changes.
		long end = System.nanoTime() + 5_000_000_000L;
		while (!cond.getAsBoolean()) {
			assertTrue(System.nanoTime() < end, "condition not met in 5 s");
			Thread.sleep(5);
		}
	}

	public static void closeAll(AutoCloseable... cs) {
		// Null entries are skipped, and a failing close does not stop the remaining closes.
		for (AutoCloseable c : cs) {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				// already closed
			}
		}
	}
}
