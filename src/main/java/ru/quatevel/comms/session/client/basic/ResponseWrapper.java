/*
 * Pairs a response header with its body and narrows the body to a specific subclass, turning
 * mismatches into UnwantedResponseException instead of casts failing later in caller code. Units
 * become wrappers through create, and ResponseDescriptor then calls rewrap with its expected body
 * class.
 */
package ru.quatevel.comms.session.client.basic;

import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.session.client.UnwantedResponseException;
import ru.quatevel.comms.unitstream.basic.BasicIncomingUnit;
import ru.quatevel.comms.unitstream.basic.factory.IncomingUnitHeaderWithId;

public final class ResponseWrapper<RESP_HEADER, RESP_BODY> {
    private final RESP_HEADER header;
    /**
     * May be null for a response without a body, while the header is asserted non-null.
     */
    private final RESP_BODY body;

    public ResponseWrapper(final RESP_HEADER header, final RESP_BODY body) {
        assert header != null;
        this.header = header;
        this.body = body;
    }

    public RESP_HEADER getHeader() {
        return header;
    }

    public RESP_BODY getBody() {
        return body;
    }

    /**
     * Covers four cases: no body with no class gives an empty wrapper, a missing or unexpected
     * body throws, and otherwise the body is cast to the class.
     */
    public <B extends RESP_BODY> ResponseWrapper<RESP_HEADER, B> rewrap(final Class<B> bodyClass) throws UnwantedResponseException {
        if (body == null && bodyClass == null) {
            return new ResponseWrapper<RESP_HEADER, B>(header, null);
        }
        if (body == null && bodyClass != null) {
            throw new UnwantedResponseException("awaiting response with body " + bodyClass.getName() + " but received empty body");
        }
        if (body != null && bodyClass == null) {
            throw new UnwantedResponseException("awaiting response with empty body but received body " + body.getClass().getName());
        }
        assert body != null;
        assert bodyClass != null;
        // Class.cast throws ClassCastException when the body is not an instance, for example a
        // body of a sibling subclass; it is rethrown with both class names and the cause kept.
        try {
            return new ResponseWrapper<RESP_HEADER, B>(header, bodyClass.cast(body));
        } catch (final ClassCastException e) {
            throw new UnwantedResponseException("awaiting response with body " + bodyClass.getName() + ", but received body " + body.getClass().getName(), e);
        }
    }

    public static <RESP_ID, RESP_HEADER extends IncomingUnitHeaderWithId<RESP_ID>, BASE_BODY extends Unpackable> ResponseWrapper<RESP_HEADER, BASE_BODY> create(final BasicIncomingUnit<RESP_HEADER, BASE_BODY, ?> resp) {
        // A null unit yields null; otherwise its header and body go into a new wrapper as they
        // are.
        if (resp == null) {
            return null;
        }
        return new ResponseWrapper<RESP_HEADER, BASE_BODY>(resp.getHeader(), resp.getBody());
    }
}
