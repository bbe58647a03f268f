/*
 * Describes one expected response by its id and optional body class, and checks a received unit
 * against both before handing back a wrapper typed to that body class.
 */
package ru.quatevel.comms.session.client.basic;

import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.session.client.UnwantedResponseException;
import ru.quatevel.comms.unitstream.basic.BasicIncomingUnit;
import ru.quatevel.comms.unitstream.basic.factory.IncomingUnitHeaderWithId;

public class ResponseDescriptor<RESP_ID, RESP_HEADER extends IncomingUnitHeaderWithId<RESP_ID>, BASE_BODY extends Unpackable,
        RESP_BODY extends BASE_BODY> {
    private final RESP_ID id;
    /**
     * Null means the response is expected to arrive with no body.
     */
    private final Class<RESP_BODY> bodyClass;

    public ResponseDescriptor(final RESP_ID id, final Class<RESP_BODY> bodyClass) {
        assert id != null;
        this.id = id;
        this.bodyClass = bodyClass;
    }

    public boolean hasBody() {
        return bodyClass != null;
    }

    public RESP_ID getId() {
        return id;
    }

    public Class<RESP_BODY> getBodyClass() {
        return bodyClass;
    }

    public ResponseWrapper<RESP_HEADER, RESP_BODY> wrap(final BasicIncomingUnit<RESP_HEADER, BASE_BODY, ?> resp)
            throws UnwantedResponseException {
        // A missing unit passes through as null instead of failing the check.
        if (resp == null) {
            return null;
        }
        // Ids are compared with equals; a descriptor for id 5 given a unit whose header id is 7
        // throws with both ids in the message.
        if (!id.equals(resp.getHeader().getId())) {
            throw new UnwantedResponseException("awaiting response with id " + id + " but received response with id " + resp.getHeader().getId());
        }
        // Body presence and type are then checked by rewrap against the expected body class.
        return ResponseWrapper.create(resp).rewrap(bodyClass);
    }
}
