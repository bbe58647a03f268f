/*
 * Exposes one recorded channel of the device for archive playback, reading frames from a
 * demultiplexer shared by channels and listing records from the owner's archive unit. add and
 * remove register and unregister this channel id with that demultiplexer.
 */
package ru.evvetro.cms.drivers.mdr_i0008;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.drivers.mdr_i0008.demultiplexer.NippDemultiplexer;

public class MDRi0008PlaybackChannel implements PlaybackChannel{

	private final int id;
    private final MDRi0008 owner;
    private String name;
    private NippDemultiplexer demultiplexer;
	private boolean isAdded;

	public MDRi0008PlaybackChannel(MDRi0008 owner, int id, NippDemultiplexer demultiplexer) {
		this.id = id;
		this.owner = owner;
		this.demultiplexer = demultiplexer;
		this.name = "";
        this.isAdded = false;
	}

	@Override
	public Frame readFrame() throws ChannelReadException, ProtocolException {
		try {
			// An interrupted wait restores the thread's interrupt flag and yields null instead of
			// a frame.
			return demultiplexer.read(id);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	@Override
	public Device getDevice() {
		return owner;
	}

	@Override
	public void turnOnAudio() {

	}

	@Override
	public void turnOffAudio() {

	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public List<ArchiveRecord> getRecords(Calendar startDate, Calendar endDate, boolean forceUpdate) throws DeviceException {
		List<ArchiveRecord> result = new ArrayList<>();
		// Both bounds are cloned so the caller's calendars are never moved by the day stepping
		// below.
		Calendar date = (Calendar)startDate.clone();
		Calendar end;
		// With no end date the range covers exactly one day from the start.
		if (endDate == null) {
			end = (Calendar)date.clone();
			end.add(Calendar.HOUR, 24);
		} else {
			end = (Calendar)endDate.clone();
		}
		// One archive query per 24-hour step, each at the start's time of day; e.g. start at 10:00
		// and end at 10:00 two days later gives two queries, while an end only one minute after
		// the start still gives one.
		while (date.before(end)) {
			result.addAll(owner.getArchiveUnit().getRecordsMapInDay(id, date, forceUpdate).getRecords());
			date.add(Calendar.HOUR, 24);
		}
		return result;
	}

	@Override
	public void add() {
		isAdded = true;
		demultiplexer.addChannel(id);
	}

	@Override
	public void remove() {
		isAdded = false;
		demultiplexer.removeChannel(id);
	}

	@Override
	public boolean isAdded() {
		return isAdded;
	}

	@Override
	public void turnOnAudio(IAudioTrack track) {

	}
}
