/*
 * Describes one request kind by its id and optional body class, and builds outgoing units from it,
 * with subclasses supplying the header.
 */
package ru.quatevel.comms.session.client.basic;

import ru.quatevel.comms.binobject.Packable;
import ru.quatevel.comms.unitstream.basic.BasicOutgoingUnit;
import ru.quatevel.comms.unitstream.basic.factory.OutgoingUnitHeaderWithId;

public abstract class RequestDescriptor<REQ_ID, REQ_HEADER extends OutgoingUnitHeaderWithId<REQ_ID>, BASE_BODY extends Packable, REQ_BODY extends BASE_BODY> {
    private final REQ_ID id;
    /**
     * A null body class marks a request sent without a body, and both hasBody and create rely on
     * that.
     */
    private final Class<REQ_BODY> bodyClass;

    public RequestDescriptor(final REQ_ID id, final Class<REQ_BODY> bodyClass) {
        assert id != null;
        this.id = id;
        this.bodyClass = bodyClass;
    }

    public boolean hasBody() {
        return bodyClass != null;
    }

    public REQ_ID getId() {
        return id;
    }

    public Class<REQ_BODY> getBodyClass() {
        return bodyClass;
    }

    public BasicOutgoingUnit<REQ_HEADER, BASE_BODY> create(final REQ_BODY body) {
        // Checked only when assertions are enabled: a body must be given exactly when a body class
        // is set.
        assert (bodyClass != null && body != null) || (bodyClass == null && body == null);
        return new BasicOutgoingUnit<REQ_HEADER, BASE_BODY>(createHeader(), body);
    }

    public BasicOutgoingUnit<REQ_HEADER, BASE_BODY> create() {
        // Only fits descriptors without a body class, since it passes a null body.
        return create(null);
    }

    /**
     * Called once per create call, so each built unit gets the header returned at that call.
     */
    protected abstract REQ_HEADER createHeader();
}
