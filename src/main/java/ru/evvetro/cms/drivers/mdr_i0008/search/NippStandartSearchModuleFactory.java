/*
 * Stores the device and the NIPP protocol implementation it is built with, for the standard
 * archive search; it declares nothing else.
 */
package ru.evvetro.cms.drivers.mdr_i0008.search;

import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModuleFactory;
import ru.evvetro.cms.drivers.mdr_i0008.MDRi0008;
import ru.evvetro.cms.drivers.protocol.nipp.NippProtocolImpl;

/** The standard archive search of the device, through NIPP. */
public class NippStandartSearchModuleFactory implements ArchiveSearchModuleFactory {
	private final MDRi0008 device;
	private final NippProtocolImpl protocolImpl;

	public NippStandartSearchModuleFactory(MDRi0008 device, NippProtocolImpl protocolImpl) {
		this.device = device;
		this.protocolImpl = protocolImpl;
	}
}
