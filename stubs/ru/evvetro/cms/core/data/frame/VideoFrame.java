// Stand-in for the CMS that loads the driver: a video frame, only what the driver uses.
package ru.evvetro.cms.core.data.frame;

public class VideoFrame extends Frame {
	private final int sequenceNumber;

	public VideoFrame(int channel, long date, byte[] data, int sequenceNumber) {
		super(channel, date, data);
		this.sequenceNumber = sequenceNumber;
	}

	// position in the group of pictures, 0 = key frame
	public int getSequenceNumber() {
		return sequenceNumber;
	}
}
