// Stand-in for the CMS that loads the driver: the PTZ command pan left and tilt down, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class LeftDown<T> extends PTZCommand<T> {
	public LeftDown(T code) {
		super(code);
	}
}
