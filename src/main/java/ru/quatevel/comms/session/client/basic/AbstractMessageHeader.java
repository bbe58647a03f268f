/*
 * Abstract base for id-carrying headers used on both incoming and outgoing units.
 */
package ru.quatevel.comms.session.client.basic;

import ru.quatevel.comms.unitstream.basic.factory.BidirectionalUnitHeaderWithId;

public abstract class AbstractMessageHeader<MSG_ID> implements BidirectionalUnitHeaderWithId<MSG_ID> {}
