package ru.evvetro.cms.drivers.mdr_i0008.states;

import ru.evvetro.cms.core.api.state.AbstractDeviceState;
import ru.evvetro.cms.core.api.state.AbstractDeviceStateFactory;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.drivers.mdr_i0008.MDRi0008;

/** States of the device: the working one it starts in, and the error state that a successful connect leaves for it. */
public class MDRi0008StateFactory extends AbstractDeviceStateFactory {
	private final MDRi0008 device;
	private final AbstractDeviceState initalState;

	public MDRi0008StateFactory(MDRi0008 device) {
		this.device = device;
		this.initalState = new AbstractDeviceState(device) {
		};
	}

	@Override
	public AbstractDeviceState getInitalState() {
		return initalState;
	}

	@Override
	public ErrorDisconnected getErrorDisconnected() {
		return new ErrorDisconnected(device, initalState);
	}
}
