// Stand-in for the CMS that loads the driver: PTZ control of a channel, only what the driver uses.
package ru.evvetro.cms.core.interfaces.live;

import ru.evvetro.cms.core.data.ptzcommands.PTZCommand;
import ru.evvetro.cms.core.exceptions.DeviceException;

public interface PTZControl<T> {
	PTZCommand<T>[] getCommands();

	void executeCommand(PTZCommand<T> command);

	void startCommand(PTZCommand<T> command) throws DeviceException;

	void stopCommand() throws DeviceException;

	void setSpeed(int speed);

	int getSpeed();

	int[] availableSpeeds();

	PTZPreset[] getPresets();

	void savePreset(PTZPreset preset) throws DeviceException;

	void setPreset(PTZPreset preset) throws DeviceException;
}
