// Stand-in for the CMS that loads the driver: the work of a playback request, only what the driver uses.
package ru.evvetro.cms.core.api.interfaces;

import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;

public interface PlaybackTask {
	void run() throws RecordAbsentException, DeviceException;

	long getFoundRecordStart();
}
