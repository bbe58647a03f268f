// Stand-in for the CMS that loads the driver: the PTZ command pan right and tilt down, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class RightDown<T> extends PTZCommand<T> {
	public RightDown(T code) {
		super(code);
	}
}
