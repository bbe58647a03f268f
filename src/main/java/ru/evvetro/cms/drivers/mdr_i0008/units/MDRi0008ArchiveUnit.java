/*
 * Caches the archive's records per channel and day, asking the NIPP client for a day only when the
 * cache lacks it or a refresh is forced. `days` holds one map per channel, keyed by the day's
 * midnight in milliseconds. `getRecordsMapInDay` fills the cache, and `hasDayRecord` and
 * `getNearestBackward` read through it, so they too may trigger a device request.
 */
package ru.evvetro.cms.drivers.mdr_i0008.units;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.drivers.protocol.nipp.NippProtocolImpl;

/** Records of the archive per channel and day, asked of the device once unless forced. */
public class MDRi0008ArchiveUnit {
	private final NippProtocolImpl protocolImpl;
	/**
	 * The list index is the channel number, so a channel outside 0..channelsCount-1 makes get
	 * throw IndexOutOfBoundsException.
	 */
	private final List<Map<Long, RecordsMap>> days;

	public MDRi0008ArchiveUnit(int channelsCount, NippProtocolImpl protocolImpl) {
		this.protocolImpl = protocolImpl;
		days = new ArrayList<>(channelsCount);
		for (int i = 0; i < channelsCount; i++) days.add(new HashMap<>());
	}

	public synchronized RecordsMap getRecordsMapInDay(int channel, Calendar day, boolean forceUpdate) throws DeviceException {
		// Cloning leaves the caller's Calendar untouched, and zeroing the time fields maps any
		// moment of a day to one key, so 10:03 and 23:59 share that day's midnight.
		Calendar start = (Calendar)day.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar)start.clone();
		// Adding to DAY_OF_MONTH rolls over month ends, so end is always the next midnight.
		end.add(Calendar.DAY_OF_MONTH, 1);
		RecordsMap records = days.get(channel).get(start.getTimeInMillis());
		// A cached empty list still counts as present, so an empty day is not asked again unless
		// forced; a failing request leaves the old entry in place.
		if (records == null || forceUpdate) {
			records = new RecordsMap(protocolImpl.getDayRecords(channel, start.getTimeInMillis(), end.getTimeInMillis()));
			days.get(channel).put(start.getTimeInMillis(), records);
		}
		return records;
	}

	public boolean hasDayRecord(int channel, Calendar day) throws DeviceException {
		return !getRecordsMapInDay(channel, day, false).getRecords().isEmpty();
	}

	/** The latest recorded moment of the channels at or before time, looking at its day and the day before; 0 if none. */
	public long getNearestBackward(List<PlaybackChannel> channels, long time) throws DeviceException {
		long nearest = 0;
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		// The day steps back only after each pass, so the first pass reads the day of time itself.
		for (int i = 0; i < 2; i++, day.add(Calendar.DAY_OF_MONTH, -1)) {
			for (PlaybackChannel channel : channels) {
				for (ArchiveRecord record : getRecordsMapInDay(channel.getId(), day, false).getRecords()) {
					// A record starting after time is skipped, and one running past time is
					// clipped to it: a 10:00–10:05 record with time 10:03 gives 10:03.
					if (record.getStart() <= time) nearest = Math.max(nearest, Math.min(record.getEnd(), time));
				}
			}
		}
		return nearest;
	}

	/** Records of one channel in one day. */
	public static class RecordsMap {
		private final List<ArchiveRecord> records;

		public RecordsMap(List<ArchiveRecord> records) {
			this.records = records;
		}

		public List<ArchiveRecord> getRecords() {
			return records;
		}
	}
}
