// Stand-in for the CMS that loads the driver: a pool of frame buffers (here plain new arrays), only what the driver uses.
package ru.evvetro.cms.core.api.pool;

public class MemoryPool {
	public MemoryPool(int capacity) {
	}

	public byte[] allocate(int size) {
		return new byte[size];
	}

	public void free() {
	}
}
