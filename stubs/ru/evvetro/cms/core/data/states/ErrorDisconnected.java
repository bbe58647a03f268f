// Stand-in for the CMS that loads the driver: the state after a connection was lost, only what the driver uses.
package ru.evvetro.cms.core.data.states;

import ru.evvetro.cms.core.api.interfaces.ConnectionTask;
import ru.evvetro.cms.core.api.state.AbstractDeviceState;
import ru.evvetro.cms.core.api.state.AbstractStateProvider;
import ru.evvetro.cms.core.exceptions.DeviceException;

public class ErrorDisconnected extends ErrorState {
	private final AbstractDeviceState connected;
	private Exception exception;

	public ErrorDisconnected(AbstractStateProvider provider, AbstractDeviceState connected) {
		super(provider);
		this.connected = connected;
	}

	public void setException(Exception e) {
		this.exception = e;
	}

	public Exception getException() {
		return exception;
	}

	// a successful reconnect leaves the error state
	@Override
	public void connect(ConnectionTask task) throws DeviceException {
		task.run();
		provider.setState(connected);
	}
}
