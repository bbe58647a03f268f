/*
 * Abstract base for responses of the simple session, typed as incoming units.
 */
package ru.quatevel.comms.session.client.simple;

import ru.quatevel.comms.unitstream.IncomingUnit;

public abstract class AbstractResponse implements IncomingUnit {}
