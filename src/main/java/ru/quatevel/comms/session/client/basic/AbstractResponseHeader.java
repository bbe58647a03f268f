/*
 * Abstract base for id-carrying headers of incoming response units.
 */
package ru.quatevel.comms.session.client.basic;

import ru.quatevel.comms.unitstream.basic.factory.IncomingUnitHeaderWithId;

public abstract class AbstractResponseHeader<RESP_ID> implements IncomingUnitHeaderWithId<RESP_ID> {}
