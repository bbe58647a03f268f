package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binary.BufferUnderflowException;

/** Position of one frame in the archive: its channel and date. On the wire: channel (int8), date (int64). */
public final class DataIndex {
	private final int channel;
	private final long date;

	public DataIndex(int channel, long date) {
		this.channel = channel;
		this.date = date;
	}

	public int getChannel() {
		return channel;
	}

	public long getDate() {
		return date;
	}

	public void pack(BinaryPacker p) {
		p.putInt8(channel);
		p.putInt64(date);
	}

	public static DataIndex unpack(BinaryUnpacker u) throws BufferUnderflowException {
		return new DataIndex(u.getInt8(), u.getInt64());
	}
}
