// Stand-in for the CMS that loads the driver: a PTZ command carrying a device code, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class PTZCommand<T> {
	private final T code;

	public PTZCommand(T code) {
		this.code = code;
	}

	public T getCode() {
		return code;
	}
}
