package ru.evvetro.cms.drivers.common.jescamera.protocolImpl;

import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.drivers.protocol.WireClient;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;

/**
 * Turns received frame data into frames, their data taken from the video pool; reads a live stream when it has one.
 * Frame on the wire: channel (int8), date (int64, ms), sequence number in the group of pictures (int32),
 * data length (int32) and data.
 */
public class FrameStreamClient {
	private final MemoryPool videoPool;
	private final MemoryPool audioPool;
	WireClient stream;

	public FrameStreamClient(MemoryPool videoPool, MemoryPool audioPool) {
		this.videoPool = videoPool;
		this.audioPool = audioPool;
	}

	public Frame readFrame(BinaryUnpacker u) throws ProtocolException {
		try {
			int channel = u.getInt8();
			long date = u.getInt64();
			int sequenceNumber = u.getInt32();
			int length = u.getInt32();
			if (length < 0 || length > u.available()) throw new ProtocolException("bad frame length " + length);
			byte[] data = videoPool.allocate(length);
			System.arraycopy(u.getBinary(length).toByteArray(), 0, data, 0, length);
			return new VideoFrame(channel, date, data, sequenceNumber);
		} catch (BufferUnderflowException | BufferUnpackException e) {
			throw new ProtocolException("bad frame", e);
		}
	}

	/** Closes the live stream that the client reads, if any. */
	public void releaseResources() {
		if (stream != null) stream.close();
		stream = null;
	}
}
