package ru.evvetro.cms.drivers.protocol.nipp;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;

/** A frame read from the archive and the index of the next one in the play direction (null after the last). */
public class NippMediaData {
	public final Frame frame;
	public final DataIndex nextData;

	public NippMediaData(Frame frame, DataIndex nextData) {
		this.frame = frame;
		this.nextData = nextData;
	}
}
