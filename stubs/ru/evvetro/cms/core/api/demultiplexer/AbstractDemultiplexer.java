// Stand-in for the CMS that loads the driver: splits one device stream into per-channel frame queues, only what the driver uses.
package ru.evvetro.cms.core.api.demultiplexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.interfaces.device.Device;

public abstract class AbstractDemultiplexer implements Runnable {
	protected final Device owner;
	private final List<LinkedBlockingQueue<Frame>> queues;
	private final Set<Integer> addedChannels = ConcurrentHashMap.newKeySet();
	private volatile boolean ended;

	public AbstractDemultiplexer(Device owner, int channelsCount, int queueCapacity) {
		this.owner = owner;
		queues = new ArrayList<>(channelsCount);
		for (int i = 0; i < channelsCount; i++) {
			queues.add(new LinkedBlockingQueue<>(queueCapacity));
		}
	}

	public Device getOwner() {
		return owner;
	}

	// null means the stream is over
	protected abstract Frame readFrameFromDevice();

	protected abstract void release();

	public void addChannel(int channel) {
		addedChannels.add(channel);
	}

	public void removeChannel(int channel) {
		addedChannels.remove(channel);
	}

	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				Frame frame = readFrameFromDevice();
				if (frame == null) {
					break;
				}
				queue(frame);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			ended = true;
			release();
		}
	}

	// starts a new playback: reads and queues its first frame
	public Frame getFirstFrame() throws InterruptedException {
		for (LinkedBlockingQueue<Frame> queue : queues) {
			queue.clear();
		}
		ended = false;
		Frame frame = readFrameFromDevice();
		if (frame != null) {
			queue(frame);
		}
		return frame;
	}

	// the next frame of the channel; null once the stream has ended and the queue is empty
	public Frame read(int channel) throws InterruptedException {
		LinkedBlockingQueue<Frame> queue = queues.get(channel);
		while (true) {
			boolean wasEnded = ended; // read before polling, so no frame queued before the end is missed
			Frame frame = queue.poll(100, TimeUnit.MILLISECONDS);
			if (frame != null) {
				return frame;
			}
			if (wasEnded) {
				return null;
			}
		}
	}

	private void queue(Frame frame) throws InterruptedException {
		if (addedChannels.contains(frame.getChannel())) {
			queues.get(frame.getChannel()).put(frame);
		}
	}
}
