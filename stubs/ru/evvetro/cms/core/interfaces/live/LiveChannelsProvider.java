// Stand-in for the CMS that loads the driver: a device with live channels, only what the driver uses.
package ru.evvetro.cms.core.interfaces.live;

import java.util.List;

import ru.evvetro.cms.core.exceptions.DeviceException;

public interface LiveChannelsProvider {
	List<? extends LiveChannel> getLiveChannels() throws DeviceException;

	void processLiveChannels() throws DeviceException;

	LiveChannel getLiveChannelById(int id);
}
