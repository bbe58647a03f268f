// Stand-in for the CMS that loads the driver: a device with an archive to play back, only what the driver uses.
package ru.evvetro.cms.core.interfaces.playback;

import java.util.Calendar;
import java.util.List;

import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;

public interface PlaybackProvider {
	List<PlaybackChannel> getPlaybackChannels() throws DeviceException;

	List<PlaybackChannel> getSelectedPlaybackChannels();

	ArchiveSearchModuleFactory[] getSearchModuleFactories();

	boolean hasDayRecords(Calendar day) throws DeviceException;

	long playForward(long start, long end) throws RecordAbsentException, DeviceException;

	long playBackward(long start, long end) throws RecordAbsentException, DeviceException;

	void stopPlayback();

	void stop() throws DeviceException;

	void setSpeed(double speed);

	double[] getAvaibleForwardSpeeds();

	double[] getAvaibleBackwardSpeeds();
}
