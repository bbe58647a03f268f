/*
 * Abstract base for requests of the simple session, typed as outgoing units.
 */
package ru.quatevel.comms.session.client.simple;

import ru.quatevel.comms.unitstream.OutgoingUnit;

public abstract class AbstractRequest implements OutgoingUnit {}
