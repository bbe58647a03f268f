/*
 * Opens one channel's live stream on a thread of its own: run builds a FrameStreamClient over the
 * two pools, has JESProtocolImpl open the stream into it, then hands the client to the channel and
 * marks it started. A DeviceException is kept rather than thrown, so a caller that joins the
 * thread reads it from getException.
 */
package ru.evvetro.cms.drivers.mdr_i0008.units;

import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.FrameStreamClient;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.JESProtocolImpl;
import ru.evvetro.cms.drivers.mdr_i0008.MDRi0008LiveChannel;

/** Opens the live stream of a channel and hands it to the channel; the error met, if any, waits in getException(). */
public class LiveChannelStarter extends Thread {
	private final MDRi0008LiveChannel channel;
	private final JESProtocolImpl protocolImpl;
	private final MemoryPool audioPool;
	private final MemoryPool videoPool;
	/**
	 * Volatile so the thread that waits on this one sees the exception written by run.
	 */
	private volatile DeviceException exception;

	public LiveChannelStarter(MDRi0008LiveChannel channel, JESProtocolImpl protocolImpl, MemoryPool audioPool, MemoryPool videoPool) {
		this.channel = channel;
		this.protocolImpl = protocolImpl;
		this.audioPool = audioPool;
		this.videoPool = videoPool;
	}

	@Override
	public void run() {
		try {
			FrameStreamClient client = new FrameStreamClient(videoPool, audioPool);
			protocolImpl.openStream(channel.getId(), client);
			// The channel holds its client before it is marked started.
			channel.setClient(client);
			channel.setStarted();
		} catch (DeviceException e) {
			exception = e;
		}
	}

	public DeviceException getException() {
		return exception;
	}
}
