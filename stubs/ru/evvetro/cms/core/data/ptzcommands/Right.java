// Stand-in for the CMS that loads the driver: the PTZ command pan right, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class Right<T> extends PTZCommand<T> {
	public Right(T code) {
		super(code);
	}
}
