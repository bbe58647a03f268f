/*
 * Exercises the byte buffer package through its public API: a growable ring buffer that notifies a
 * handler on each size change, an input stream over it that keeps marked bytes until reset or
 * until the mark limit is passed, output and input wrappers, and bounds checks. Each test builds
 * its own buffers, so no state is shared between tests.
 */
package ru.quatevel.comms.buffer;

import static org.junit.jupiter.api.Assertions.*;
import static ru.quatevel.comms.Fixtures.*;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BufferTest {
	@Test
	void ringBufferWrapsAroundAndNotifiesHandler() {
		// Capacity 4 is exactly filled after the second push, so the data wraps around the end of
		// the array before any growth.
		Buffer b = new Buffer(4);
		List<Integer> sizes = new ArrayList<>();
		b.setHandler(new BufferHandler() {
			@Override
			public void handleBufferChanged(Buffer changed) {
				// Only size changes are recorded, and get, getRest and toByteArray add nothing.
				// The three pushes and three pops give sizes 3, 1, 4, 5, 4, 0.
				sizes.add(changed.size());
			}
		});
		b.push(bytes(1, 2, 3));
		assertEquals("01 02", b.pop(2).toHexString());
		b.push(bytes(4, 5, 6));
		assertEquals(4, b.capacity());
		assertArrayEquals(bytes(3, 4, 5, 6), b.toByteArray());
		assertEquals(6, b.get(3));
		// getRest(2) returns from index 2 to the end of 3, 4, 5, 6.
		assertEquals("05 06", b.getRest(2).toHexString());
		// A fifth byte in a full buffer of capacity 4 makes it grow to 8.
		b.push((byte) 7);
		assertEquals(8, b.capacity());
		assertEquals(3, b.pop());
		assertEquals("04 05 06 07", b.popAll().toHexString());
		assertEquals(List.of(3, 1, 4, 5, 4, 0), sizes);
	}

	@Test
	void inputStreamKeepsMarkedBytesUntilReset() throws IOException {
		Buffer b = new Buffer(bytes(1, 2, 3, 4, 5));
		BufferInputStream in = new BufferInputStream(b);
		byte[] two = new byte[2];
		// While the mark is valid, reads do not remove bytes from the buffer, so size stays 5
		// after three reads.
		in.mark(3);
		assertEquals(1, in.read());
		assertEquals(2, in.read(two, 0, 2));
		assertArrayEquals(bytes(2, 3), two);
		assertEquals(5, b.size());
		// After reset the mark is gone, so the next read consumes byte 1 and size drops to 4.
		in.reset();
		assertEquals(1, in.read());
		assertEquals(4, b.size());
		in.mark(2);
		// Reading three bytes passes the mark limit of 2, so the stream drops the mark and the
		// bytes read. Only byte 5 is left, and reset now fails.
		assertEquals(3, in.read(new byte[3], 0, 3));
		assertEquals(1, b.size());
		assertThrows(IOException.class, in::reset);
		assertEquals(1, in.skip(5));
		assertEquals(-1, in.read());
	}

	@Test
	void streamsOverBuffers() throws IOException {
		OutputBuffer ob = new OutputBuffer(1);
		ob.getOutputStream().write(bytes(1, 2, 3));
		ob.getOutputStream().write(4);
		assertEquals(4, ob.size());
		assertArrayEquals(bytes(1, 2, 3, 4), ob.toByteArray());
		assertArrayEquals(bytes(1, 2, 3, 4), new InputBuffer(ob.toByteArray()).getInputStream().readAllBytes());

		InputOutputBuffer iob = new InputOutputBuffer();
		int[] changes = {0};
		iob.setBufferHandler(new BufferHandler() {
			@Override
			public void handleBufferChanged(Buffer changed) {
				changes[0]++;
			}
		});
		// Offset 1 and length 2 write only 8 and 7. The write and the later read each count one
		// change, giving 2.
		iob.getOutputStream().write(bytes(9, 8, 7), 1, 2);
		InputStream in = iob.getInputStream();
		assertEquals(2, in.available());
		assertEquals(8, in.read());
		assertEquals(1, iob.getBufferSize());
		assertEquals(2, changes[0]);
	}

	@Test
	void rejectsOutOfRangeAccess() throws IOException {
		Buffer b = new Buffer(bytes(1, 2));
		assertThrows(IndexOutOfBoundsException.class, () -> b.get(2));
		assertThrows(IndexOutOfBoundsException.class, () -> b.pop(3));
		// Offset 1 plus length 2 runs past the end of the two-element array.
		assertThrows(IndexOutOfBoundsException.class, () -> b.push(new byte[2], 1, 2));
		assertThrows(IndexOutOfBoundsException.class, () -> b.get(1, 2, new byte[2]));
		assertThrows(IllegalArgumentException.class, () -> b.skip(-1));
		assertThrows(IllegalArgumentException.class, () -> new Buffer(-1));
		// Failed calls leave the contents unchanged.
		assertArrayEquals(bytes(1, 2), b.toByteArray());

		BufferInputStream empty = new BufferInputStream(new Buffer());
		assertEquals(-1, empty.read());
		assertEquals(-1, empty.read(new byte[1], 0, 1));
		assertThrows(IOException.class, empty::reset);
	}
}
