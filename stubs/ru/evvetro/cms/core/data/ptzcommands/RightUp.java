// Stand-in for the CMS that loads the driver: the PTZ command pan right and tilt up, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class RightUp<T> extends PTZCommand<T> {
	public RightUp(T code) {
		super(code);
	}
}
