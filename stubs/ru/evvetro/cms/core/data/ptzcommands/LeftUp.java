// Stand-in for the CMS that loads the driver: the PTZ command pan left and tilt up, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class LeftUp<T> extends PTZCommand<T> {
	public LeftUp(T code) {
		super(code);
	}
}
