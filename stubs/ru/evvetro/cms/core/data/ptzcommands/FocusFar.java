// Stand-in for the CMS that loads the driver: the PTZ command focus far, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class FocusFar<T> extends PTZCommand<T> {
	public FocusFar(T code) {
		super(code);
	}
}
