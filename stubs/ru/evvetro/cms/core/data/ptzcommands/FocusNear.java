// Stand-in for the CMS that loads the driver: the PTZ command focus near, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class FocusNear<T> extends PTZCommand<T> {
	public FocusNear(T code) {
		super(code);
	}
}
