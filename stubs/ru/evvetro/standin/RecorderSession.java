// Stand-in for the MDR-i0008 recorder: one connection's conversation, JES or NIPP, in the messages of WireHeader.
package ru.evvetro.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.evvetro.cms.drivers.protocol.WireHeader;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;
import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binary.BufferOverflowException;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;
import ru.quatevel.comms.binobject.RepackableBinary;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.session.HandlerException;
import ru.quatevel.comms.session.server.AbstractServerSession;
import ru.quatevel.comms.unitstream.SendUnitFailedException;
import ru.quatevel.comms.unitstream.basic.BasicIncomingUnit;
import ru.quatevel.comms.unitstream.basic.BasicOutgoingUnit;
import ru.quatevel.comms.unitstream.basic.factory.BasicIncomingObjectFactory;
import ru.quatevel.comms.unitstream.basic.factory.BasicUnitStream;

class RecorderSession extends AbstractServerSession<BasicOutgoingUnit<WireHeader, RepackableBinary>,
	BasicIncomingUnit<WireHeader, RepackableBinary, BasicIncomingObjectFactory<Integer, WireHeader, RepackableBinary>>,
	BasicUnitStream<Integer, WireHeader, RepackableBinary>> {

	private final RecorderStandIn recorder;
	private boolean loggedIn;
	private List<Integer> group = new ArrayList<>();
	private boolean forward = true;

	RecorderSession(RecorderStandIn recorder, Connection connection) throws IOException {
		super(new BasicUnitStream<>(connection, WireHeader.LENGTH, WireHeader.class));
		this.recorder = recorder;
		for (int id : WireHeader.IDS) getMessageStream().registerIncomingUnitBodyClass(id, RepackableBinary.class);
	}

	@Override
	protected void validateReceivedMessage(BasicIncomingUnit<WireHeader, RepackableBinary, BasicIncomingObjectFactory<Integer, WireHeader, RepackableBinary>> msg) {
	}

	@Override
	protected void handleReceivedMessage(BasicIncomingUnit<WireHeader, RepackableBinary, BasicIncomingObjectFactory<Integer, WireHeader, RepackableBinary>> msg)
			throws HandlerException {
		int id = msg.getHeader().getId();
		BinaryUnpacker in = new BinaryUnpacker(msg.getBody().get(), WireHeader.ORDER);
		BinaryPacker out = new BinaryPacker(WireHeader.ORDER);
		try {
			if (id == WireHeader.LOGIN) loggedIn = in.getString().equals(recorder.login) & in.getString().equals(recorder.password);
			if (!loggedIn) {
				error(id == WireHeader.LOGIN ? "login refused" : "not logged in");
				return;
			}
			switch (id) {
			case WireHeader.LOGIN:
				break;
			case WireHeader.JES_NAMES:
				for (int c = 0, count = in.getInt8(); c < count; c++) out.putString(c < RecorderStandIn.CHANNELS && recorder.names[c] != null ? recorder.names[c] : "");
				break;
			case WireHeader.JES_STREAM:
				int channel = in.getInt8();
				if (channel < 0 || channel >= RecorderStandIn.CHANNELS || recorder.names[channel] == null) {
					error("no channel " + channel);
					return;
				}
				send(id, out);
				for (int n = 0; ; n++) {
					BinaryPacker frame = new BinaryPacker(WireHeader.ORDER);
					packFrame(frame, channel, System.currentTimeMillis(), n % RecorderStandIn.GOP);
					send(WireHeader.JES_FRAME, frame);
					Thread.sleep(40);
				}
			case WireHeader.JES_PTZ:
				System.out.printf("PTZ channel=%d code=0x%X arg=%d%n", in.getInt8(), in.getInt32(), in.getInt32());
				break;
			case WireHeader.NIPP_CHANNELS:
				List<Integer> ids = new ArrayList<>();
				for (int c = 0; c < RecorderStandIn.CHANNELS; c++) if (recorder.names[c] != null) ids.add(c);
				out.putInt8(ids.size());
				for (int c : ids) {
					out.putInt8(c);
					out.putString(recorder.names[c]);
				}
				break;
			case WireHeader.NIPP_GROUP:
				List<Integer> newGroup = new ArrayList<>();
				for (int count = in.getInt8(); count > 0; count--) newGroup.add(in.getInt8());
				group = newGroup;
				break;
			case WireHeader.NIPP_SEARCH:
				long start = in.getInt64();
				long end = in.getInt64();
				int limit = in.getInt32();
				List<DataIndex> found = new ArrayList<>();
				for (DataIndex i = recorder.step(group, start, -1, true); i != null && i.getDate() <= end && found.size() < limit; i = recorder.step(group, i.getDate(), i.getChannel(), true)) found.add(i);
				out.putInt32(found.size());
				for (DataIndex i : found) i.pack(out);
				break;
			case WireHeader.NIPP_PLAY:
				DataIndex playFrom = DataIndex.unpack(in);
				forward = in.getInt8() != 0;
				playFrom.pack(out);
				break;
			case WireHeader.NIPP_FRAME:
				DataIndex index = DataIndex.unpack(in);
				int sequenceNumber = recorder.sequenceNumber(index.getChannel(), index.getDate());
				if (sequenceNumber < 0) {
					error("no frame at " + index.getDate() + " on channel " + index.getChannel());
					return;
				}
				packFrame(out, index.getChannel(), index.getDate(), sequenceNumber);
				DataIndex next = recorder.step(group, index.getDate(), index.getChannel(), forward);
				out.putInt8(next == null ? 0 : 1);
				if (next != null) next.pack(out);
				break;
			case WireHeader.NIPP_RECORDS:
				int recordsChannel = in.getInt8();
				long from = in.getInt64();
				long to = in.getInt64();
				List<long[]> records = new ArrayList<>();
				for (long[] r : recorder.recordings.get(recordsChannel)) if (r[0] < to && r[1] >= from) records.add(new long[] {Math.max(r[0], from), Math.min(r[1], to)});
				out.putInt32(records.size());
				for (long[] r : records) {
					out.putInt64(r[0]);
					out.putInt64(r[1]);
				}
				break;
			default:
				error("unexpected message " + id);
				return;
			}
			send(id, out);
		} catch (BufferUnderflowException | BufferUnpackException | BufferOverflowException | IndexOutOfBoundsException e) {
			error("bad request " + id + ": " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new HandlerException("interrupted", e);
		}
	}

	private static void packFrame(BinaryPacker p, int channel, long date, int sequenceNumber) {
		byte[] data = new byte[16];
		Arrays.fill(data, (byte)(date / RecorderStandIn.PERIOD + channel));
		p.putInt8(channel);
		p.putInt64(date);
		p.putInt32(sequenceNumber);
		p.putInt32(data.length);
		p.putBinary(new Binary(data));
	}

	private void error(String reason) throws HandlerException {
		BinaryPacker out = new BinaryPacker(WireHeader.ORDER);
		try {
			out.putString(reason);
		} catch (BufferOverflowException e) {
			throw new HandlerException("reason too long", e);
		}
		send(WireHeader.ERROR, out);
	}

	private void send(int id, BinaryPacker body) throws HandlerException {
		try {
			sendResponse(new BasicOutgoingUnit<>(new WireHeader(id), new RepackableBinary(body.toBinary())));
		} catch (IOException | SendUnitFailedException e) {
			throw new HandlerException("cannot answer", e);
		}
	}
}
