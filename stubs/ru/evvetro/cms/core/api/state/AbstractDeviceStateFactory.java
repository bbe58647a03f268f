// Stand-in for the CMS that loads the driver: the maker of a driver's states, only what the driver uses.
package ru.evvetro.cms.core.api.state;

import ru.evvetro.cms.core.data.states.ErrorDisconnected;

public abstract class AbstractDeviceStateFactory {
	public abstract AbstractDeviceState getInitalState();

	public abstract ErrorDisconnected getErrorDisconnected();
}
