// Stand-in for the CMS that loads the driver: an archive playback channel, only what the driver uses.
package ru.evvetro.cms.core.interfaces.playback;

import java.util.Calendar;
import java.util.List;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.device.Device;

public interface PlaybackChannel {
	Frame readFrame() throws ChannelReadException, ProtocolException;

	Device getDevice();

	void turnOnAudio();

	void turnOnAudio(IAudioTrack track);

	void turnOffAudio();

	int getId();

	String getName();

	void setName(String name);

	List<ArchiveRecord> getRecords(Calendar startDate, Calendar endDate, boolean forceUpdate) throws DeviceException;

	void add();

	void remove();

	boolean isAdded();
}
