// Stand-in for the CMS that loads the driver: the PTZ command tilt up, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class Up<T> extends PTZCommand<T> {
	public Up(T code) {
		super(code);
	}
}
