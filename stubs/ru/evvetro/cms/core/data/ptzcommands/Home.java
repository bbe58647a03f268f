// Stand-in for the CMS that loads the driver: the PTZ command go home, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class Home<T> extends PTZCommand<T> {
	public Home(T code) {
		super(code);
	}
}
