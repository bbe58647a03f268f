// Stand-in for the CMS that loads the driver: the PTZ command zoom out, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class ZoomOut<T> extends PTZCommand<T> {
	public ZoomOut(T code) {
		super(code);
	}
}
