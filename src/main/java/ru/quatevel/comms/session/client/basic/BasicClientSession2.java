/*
 * Client session whose requests and responses share one header type and one Repackable body base
 * class.
 */
package ru.quatevel.comms.session.client.basic;

import java.io.IOException;

import ru.quatevel.comms.binobject.Repackable;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.unitstream.basic.BasicOutgoingUnit;

/**
 * MSG_BODY is the body base for both directions, so registered response body classes come from the
 * same hierarchy as request bodies.
 */
public class BasicClientSession2<MSG_ID, MSG_HEADER extends AbstractMessageHeader<MSG_ID>, MSG_BODY extends Repackable>
        extends AbstractBasicClientSession<BasicOutgoingUnit<MSG_HEADER, MSG_BODY>, MSG_ID, MSG_HEADER, MSG_BODY> {
    public BasicClientSession2(final Connection connection, final int responseHeaderLength,
                               final Class<MSG_HEADER> responseHeaderClass) throws IOException {
        super(connection, responseHeaderLength, responseHeaderClass);
    }
}
