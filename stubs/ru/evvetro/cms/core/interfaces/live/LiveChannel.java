// Stand-in for the CMS that loads the driver: a live view channel, only what the driver uses.
package ru.evvetro.cms.core.interfaces.live;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.relay.Relay;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.device.Device;

public interface LiveChannel {
	Frame readFrame() throws ChannelReadException, ProtocolException;

	void setName(String name);

	void stop();

	Device getDevice();

	void turnOnAudio();

	void turnOnAudio(IAudioTrack track);

	void turnOffAudio();

	int getId();

	String getName();

	Relay[] getRelays();

	void add();

	void remove();

	boolean isStarted();

	boolean isAdded();
}
