package ru.evvetro.cms.drivers.protocol;

import java.nio.ByteOrder;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.session.client.basic.AbstractMessageHeader;

/**
 * Header of every JES and NIPP message, both ways: message id (int32) and body length (int32), big-endian.
 * A response carries the id of its request, or ERROR with the reason as its body.
 */
public class WireHeader extends AbstractMessageHeader<Integer> {
	public static final ByteOrder ORDER = ByteOrder.BIG_ENDIAN;
	public static final int LENGTH = 8;

	public static final int LOGIN = 0x01;        // login, password (strings) -> empty
	public static final int ERROR = 0x7F;        // reason (string)
	public static final int JES_NAMES = 0x10;    // count (int8) -> count names (strings, "" for no channel)
	public static final int JES_STREAM = 0x11;   // channel (int8) -> empty, then JES_FRAME units until closed
	public static final int JES_FRAME = 0x12;    // frame
	public static final int JES_PTZ = 0x13;      // channel (int8), code (int32), argument (int32) -> empty
	public static final int NIPP_CHANNELS = 0x20; // -> count (int8), count * (id (int8), name (string))
	public static final int NIPP_GROUP = 0x21;   // count (int8), count * id (int8) -> empty
	public static final int NIPP_SEARCH = 0x22;  // start, end (int64, inclusive), limit (int32) -> count (int32), count * index
	public static final int NIPP_PLAY = 0x23;    // index, forward (int8) -> index
	public static final int NIPP_FRAME = 0x24;   // index -> frame, has next (int8), next index
	public static final int NIPP_RECORDS = 0x25; // channel (int8), from, to (int64) -> count (int32), count * (start, end (int64))

	public static final int[] IDS = {LOGIN, ERROR, JES_NAMES, JES_STREAM, JES_FRAME, JES_PTZ,
		NIPP_CHANNELS, NIPP_GROUP, NIPP_SEARCH, NIPP_PLAY, NIPP_FRAME, NIPP_RECORDS};

	private int id;
	private int bodyLength;

	public WireHeader() {
	}

	public WireHeader(int id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public int getBodyLength() {
		return bodyLength;
	}

	@Override
	public void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}

	@Override
	public Binary pack() {
		BinaryPacker p = new BinaryPacker(ORDER);
		p.putInt32(id);
		p.putInt32(bodyLength);
		return p.toBinary();
	}

	@Override
	public void unpack(Binary buf) throws BufferUnderflowException {
		BinaryUnpacker u = new BinaryUnpacker(buf, ORDER);
		id = u.getInt32();
		bodyLength = u.getInt32();
	}
}
