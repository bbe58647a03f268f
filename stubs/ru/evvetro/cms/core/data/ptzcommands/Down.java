// Stand-in for the CMS that loads the driver: the PTZ command tilt down, only what the driver uses.
package ru.evvetro.cms.core.data.ptzcommands;

public class Down<T> extends PTZCommand<T> {
	public Down(T code) {
		super(code);
	}
}
