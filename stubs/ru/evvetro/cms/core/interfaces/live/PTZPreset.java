// Stand-in for the CMS that loads the driver: a PTZ preset, only what the driver uses.
package ru.evvetro.cms.core.interfaces.live;

public class PTZPreset {
	private final int id;
	private final String name;

	public PTZPreset(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
