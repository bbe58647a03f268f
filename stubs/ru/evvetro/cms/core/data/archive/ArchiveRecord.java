// Stand-in for the CMS that loads the driver: a recorded time span of one channel, only what the driver uses.
package ru.evvetro.cms.core.data.archive;

public class ArchiveRecord {
	private final int channel;
	private final long start;
	private final long end;

	public ArchiveRecord(int channel, long start, long end) {
		this.channel = channel;
		this.start = start;
		this.end = end;
	}

	public int getChannel() {
		return channel;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}
}
