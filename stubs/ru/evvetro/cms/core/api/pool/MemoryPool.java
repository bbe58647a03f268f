// Stand-in for the CMS that loads the driver: a pool of frame buffers (here plain new arrays), only what the driver uses.
package ru.evvetro.cms.core.api.pool;

public class MemoryPool {
	private final int capacity; // not enforced by the stand-in
	private int handedOut;

	public MemoryPool(int capacity) {
		this.capacity = capacity;
	}

	public synchronized byte[] allocate(int size) {
		handedOut++;
		return new byte[size];
	}

	public synchronized void free() {
		handedOut = 0;
	}
}
