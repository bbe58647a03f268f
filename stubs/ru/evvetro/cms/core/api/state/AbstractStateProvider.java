// Stand-in for the CMS that loads the driver: an object whose requests go through its current state, only what the driver uses.
package ru.evvetro.cms.core.api.state;

public abstract class AbstractStateProvider {
	private volatile AbstractDeviceState state;

	// public (not protected) so that states in other packages can switch it
	public void setState(AbstractDeviceState state) {
		this.state = state;
	}

	public AbstractDeviceState getState() {
		return state;
	}
}
