/*
 * Abstract base for id-carrying headers of outgoing request units.
 */
package ru.quatevel.comms.session.client.basic;

import ru.quatevel.comms.unitstream.basic.factory.OutgoingUnitHeaderWithId;

public abstract class AbstractRequestHeader<REQ_ID> implements OutgoingUnitHeaderWithId<REQ_ID> {}
