/*
 * Client session whose requests and responses share one header type, while request bodies and
 * response bodies keep separate base classes.
 */
package ru.quatevel.comms.session.client.basic;

import java.io.IOException;

import ru.quatevel.comms.binobject.Packable;
import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.unitstream.basic.BasicOutgoingUnit;

/**
 * MSG_HEADER fills both the outgoing unit's header slot and the response header slot, and MSG_ID
 * is the response id used for registering body classes.
 */
public class BasicClientSession1<MSG_ID, MSG_HEADER extends AbstractMessageHeader<MSG_ID>, REQ_BODY extends Packable,
        RESP_BODY extends Unpackable> extends AbstractBasicClientSession<BasicOutgoingUnit<MSG_HEADER, REQ_BODY>, MSG_ID, MSG_HEADER,
        RESP_BODY> {
    public BasicClientSession1(final Connection connection, final int responseHeaderLength,
                               final Class<MSG_HEADER> responseHeaderClass) throws IOException {
        super(connection, responseHeaderLength, responseHeaderClass);
    }
}
