// Stand-in for the CMS that loads the driver: a device state; here every request just runs its task, only what the driver uses.
package ru.evvetro.cms.core.api.state;

import ru.evvetro.cms.core.api.interfaces.ConnectionTask;
import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.interfaces.PlaybackTask;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;

public abstract class AbstractDeviceState {
	protected final AbstractStateProvider provider;

	public AbstractDeviceState(AbstractStateProvider provider) {
		this.provider = provider;
	}

	public void connect(ConnectionTask task) throws DeviceException {
		task.run();
	}

	public void getLiveChannels(DeviceRequestTask task) throws DeviceException {
		task.run();
	}

	public void processLiveChannels(DeviceRequestTask task) throws DeviceException {
		task.run();
	}

	public void getChannels(DeviceRequestTask task) throws DeviceException {
		task.run();
	}

	public void hasDayRecords(DeviceRequestTask task) throws DeviceException {
		task.run();
	}

	public void stop(DeviceRequestTask task) throws DeviceException {
		task.run();
	}

	public void getControl(DeviceRequestTask task) throws DeviceException {
		task.run();
	}

	public void playForward(PlaybackTask task) throws RecordAbsentException, DeviceException {
		task.run();
	}

	public void getSelectedToPlaybackChannels(Runnable task) {
		if (task != null) {
			task.run();
		}
	}

	public void disconnect(Runnable task) {
		if (task != null) {
			task.run();
		}
	}
}
