package ru.quatevel.comms.binobject.generic;

import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BinaryUnpacker;

/** Упаковываемый и распаковываемый объект. */
public interface GenericRepackableObject<PACKER extends BinaryPacker, UNPACKER extends BinaryUnpacker> extends
		GenericPackableObject<PACKER>, GenericUnpackableObject<UNPACKER> { }
