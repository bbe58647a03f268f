// Stand-in for the CMS that loads the driver: a device with PTZ control, only what the driver uses.
package ru.evvetro.cms.core.interfaces.live;

import ru.evvetro.cms.core.exceptions.DeviceException;

public interface PTZProvider {
	PTZControl<Integer> getControl(int channelId) throws DeviceException;
}
