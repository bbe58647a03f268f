// Stand-in for the CMS that loads the driver: the PTZ command pan left, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class Left<T> extends PTZCommand<T> {
	public Left(T code) {
		super(code);
	}
}
