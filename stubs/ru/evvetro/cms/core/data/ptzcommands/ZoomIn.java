// Stand-in for the CMS that loads the driver: the PTZ command zoom in, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class ZoomIn<T> extends PTZCommand<T> {
	public ZoomIn(T code) {
		super(code);
	}
}
