package ru.evvetro.cms.drivers.protocol.nipp;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.FrameStreamClient;
import ru.evvetro.cms.drivers.protocol.WireClient;
import ru.evvetro.cms.drivers.protocol.WireHeader;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;
import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;

/** NIPP client: the archive and its playback. Connects and logs in on its first request, again after an I/O error. */
public class NippProtocolImpl {
	private final String host;
	private final int port;
	private final String login;
	private final String password;
	/**
	 * Null before the first request and after an I/O error. It is only touched while holding this
	 * object's lock, through the synchronized public methods.
	 */
	private WireClient client;

	public NippProtocolImpl(String host, int port, String login, String password) {
		this.host = host;
		this.port = port;
		this.login = login;
		this.password = password;
	}

	/** Channels of the archive: id and name. */
	public synchronized List<Map.Entry<Integer, String>> getChannels() throws DeviceException {
		BinaryUnpacker u = request(WireHeader.NIPP_CHANNELS, null);
		List<Map.Entry<Integer, String>> channels = new ArrayList<>();
		try {
			// The count is read unsigned (0..255). Each id is then an int8 followed by a string.
			for (int n = u.getInt8() & 0xFF; n > 0; n--) channels.add(new AbstractMap.SimpleEntry<>(u.getInt8(), u.getString()));
		} catch (BufferUnderflowException | BufferUnpackException e) {
			throw new ProtocolException("bad channel list", e);
		}
		return channels;
	}

	/** Selects the channels that search and play go through. */
	public synchronized void sendGroup(int[] ids) throws DeviceException {
		BinaryPacker body = new BinaryPacker(WireHeader.ORDER);
		// The wire gives one byte to the count and one byte to each id.
		body.putInt8(ids.length);
		for (int id : ids) body.putInt8(id);
		request(WireHeader.NIPP_GROUP, body);
	}

	/** Indexes of the group's frames from start to end inclusive, in time order, at most limit of them. */
	public synchronized List<DataIndex> search(long start, long end, int limit) throws DeviceException {
		BinaryPacker body = new BinaryPacker(WireHeader.ORDER);
		body.putInt64(start);
		body.putInt64(end);
		body.putInt32(limit);
		BinaryUnpacker u = request(WireHeader.NIPP_SEARCH, body);
		List<DataIndex> indexes = new ArrayList<>();
		try {
			// A zero or negative count gives an empty list.
			for (int n = u.getInt32(); n > 0; n--) indexes.add(DataIndex.unpack(u));
		} catch (BufferUnderflowException e) {
			throw new ProtocolException("bad search result", e);
		}
		return indexes;
	}

	/** Starts playing from index in the given direction; gives the index to read first. */
	public synchronized DataIndex play(DataIndex index, boolean forward) throws DeviceException {
		BinaryPacker body = new BinaryPacker(WireHeader.ORDER);
		index.pack(body);
		// The direction goes as one byte: 1 for forward, 0 for backward.
		body.putInt8(forward ? 1 : 0);
		try {
			return DataIndex.unpack(request(WireHeader.NIPP_PLAY, body));
		} catch (BufferUnderflowException e) {
			throw new ProtocolException("bad play answer", e);
		}
	}

	/** The frame at index and the next index in the play direction. */
	public synchronized NippMediaData readFrame(DataIndex index, FrameStreamClient client) throws DeviceException {
		BinaryPacker body = new BinaryPacker(WireHeader.ORDER);
		index.pack(body);
		BinaryUnpacker u = request(WireHeader.NIPP_FRAME, body);
		try {
			// Java evaluates arguments left to right, so the frame bytes are consumed before the
			// flag byte. A zero flag gives a null next index.
			return new NippMediaData(client.readFrame(u), u.getInt8() != 0 ? DataIndex.unpack(u) : null);
		} catch (BufferUnderflowException e) {
			throw new ProtocolException("bad frame answer", e);
		}
	}

	/** Records of a channel between from and to (a day), cut to that span. */
	public synchronized List<ArchiveRecord> getDayRecords(int channel, long from, long to) throws DeviceException {
		BinaryPacker body = new BinaryPacker(WireHeader.ORDER);
		body.putInt8(channel);
		body.putInt64(from);
		body.putInt64(to);
		BinaryUnpacker u = request(WireHeader.NIPP_RECORDS, body);
		List<ArchiveRecord> records = new ArrayList<>();
		try {
			// Each record is two int64 values, read in wire order.
			for (int n = u.getInt32(); n > 0; n--) records.add(new ArchiveRecord(channel, u.getInt64(), u.getInt64()));
		} catch (BufferUnderflowException e) {
			throw new ProtocolException("bad record list", e);
		}
		return records;
	}

	private BinaryUnpacker request(int id, BinaryPacker body) throws DeviceException {
		// Opens and logs in lazily. If opening fails, client stays null, so the next request tries
		// again.
		if (client == null) client = WireClient.open(host, port, login, password);
		try {
			return client.request(id, body);
		} catch (DeviceIOException e) {
			// Only an I/O error drops the connection, so the next request reconnects. Other
			// DeviceExceptions keep it open.
			client.close();
			client = null;
			throw e;
		}
	}
}
