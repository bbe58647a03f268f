package ru.quatevel.comms.binobject;

/** Упаковываемый и распаковываемый объект. */
public interface Repackable extends Packable, Unpackable { }
