/*
 * Reads archive frames from the device by following a chain of data indexes, each read returning a
 * frame and the index of the next one. setCurrentIdx positions the chain and setForward picks the
 * direction; when the chain runs out, reading stops the owner's playback. Frames are stored in
 * memory pools owned here and given back in release.
 */
package ru.evvetro.cms.drivers.mdr_i0008.demultiplexer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.api.demultiplexer.AbstractDemultiplexer;
import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.FrameStreamClient;
import ru.evvetro.cms.drivers.mdr_i0008.MDRi0008;
import ru.evvetro.cms.drivers.protocol.nipp.NippMediaData;
import ru.evvetro.cms.drivers.protocol.nipp.NippProtocolImpl;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;

public class NippDemultiplexer extends AbstractDemultiplexer{

	private static final Logger logger = LoggerFactory.getLogger(NippDemultiplexer.class);
	private final NippProtocolImpl protocolImpl;
	private final MemoryPool videoPool, audioPool;
	private final FrameStreamClient streamClient;
	private DataIndex currentIdx;
	private boolean isForward = true; // false == backward!

	public NippDemultiplexer(Device owner, int channelsCount, NippProtocolImpl protocolImpl) {
		super(owner, channelsCount, 160);
		// Pool sizes scale with the channel count, e.g. eight channels give arguments of 240 for
		// video and 8 for audio.
		videoPool = new MemoryPool(channelsCount*30);
		audioPool = new MemoryPool(channelsCount);
		streamClient = new FrameStreamClient(videoPool, audioPool);
		this.protocolImpl = protocolImpl;
	}

	@Override
	protected Frame readFrameFromDevice() {
		Frame frame = null;
		try {
			do {
				if (currentIdx == null) {
					getOwner().stopPlayback();
					return null;
				}
				NippMediaData mediaData = protocolImpl.readFrame(currentIdx, streamClient);
				frame = mediaData.frame;
				currentIdx = mediaData.nextData;
			} while (isForward == false && isSuitable(frame) == false);
			return frame;
		} catch (DeviceException e) {
			getOwner().unexpectedError(e);
			return null;
		}
	}

	private boolean isSuitable(Frame frame) {
		if (frame instanceof VideoFrame) {
			VideoFrame videoFrame = (VideoFrame) frame;
			if (videoFrame.getSequenceNumber() != 0) {
				videoFrame.free();
				return false;
			}
		}
		return true;
	}

	public void setCurrentIdx(DataIndex currentIdx) {
		this.currentIdx = currentIdx;
	}

	public void setForward(boolean isForward) {
		this.isForward = isForward;
	}

	@Override
	protected void release() {
		logger.trace("resource released");
		audioPool.free();
		videoPool.free();
		streamClient.releaseResources();
	}

	@Override
	public MDRi0008 getOwner() {
		return (MDRi0008)owner;
	}

}
