// Stand-in for the CMS that loads the driver: a media frame of one channel, only what the driver uses.
package ru.evvetro.cms.core.data.frame;

public class Frame {
	private final int channel;
	private final long date;
	private byte[] data;

	public Frame(int channel, long date, byte[] data) {
		this.channel = channel;
		this.date = date;
		this.data = data;
	}

	public int getChannel() {
		return channel;
	}

	// ms since epoch
	public long getDate() {
		return date;
	}

	public byte[] getData() {
		return data;
	}

	public void free() {
		data = null;
	}
}
