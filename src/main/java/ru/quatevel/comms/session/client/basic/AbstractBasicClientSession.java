package ru.quatevel.comms.session.client.basic;

import java.io.IOException;

import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.session.client.AbstractClientSession;
import ru.quatevel.comms.unitstream.OutgoingUnit;
import ru.quatevel.comms.unitstream.basic.BasicIncomingUnit;
import ru.quatevel.comms.unitstream.basic.factory.BasicIncomingObjectFactory;
import ru.quatevel.comms.unitstream.basic.factory.BasicUnitStream;
import ru.quatevel.comms.unitstream.basic.factory.IncomingUnitHeaderWithId;

/**
 * Клиентская сессия, ответы которой состоят из заголовка и тела. Классы тела ответов регистрируются по идентификатору ответа.
 *
 * @param <REQ> класс запроса
 * @param <RESP_ID> класс идентификатора ответа
 * @param <RESP_HEADER> класс заголовка ответа
 * @param <RESP_BODY> базовый класс тела ответа
 */
public class AbstractBasicClientSession<REQ extends OutgoingUnit, RESP_ID, RESP_HEADER extends IncomingUnitHeaderWithId<RESP_ID>,
        RESP_BODY extends Unpackable> extends AbstractClientSession<REQ, BasicIncomingUnit<RESP_HEADER, RESP_BODY,
        BasicIncomingObjectFactory<RESP_ID, RESP_HEADER, RESP_BODY>>, BasicUnitStream<RESP_ID, RESP_HEADER, RESP_BODY>> {
    /**
     * @param connection           соединение, по которому будет идти общение с ответным участником
     * @param responseHeaderLength длина заголовка ответа
     * @param responseHeaderClass  класс заголовка ответа
     * @throws IOException выбрасывается при ошибках ввода-вывода
     */
    public AbstractBasicClientSession(final Connection connection, final int responseHeaderLength,
                                      final Class<RESP_HEADER> responseHeaderClass) throws IOException {
        // The session builds its own BasicUnitStream, so the response header length and class
        // given here govern how every incoming unit is decoded.
        super(new BasicUnitStream<RESP_ID, RESP_HEADER, RESP_BODY>(connection, responseHeaderLength, responseHeaderClass));
    }

    /**
     * Регистрация класса тела ответа.
     *
     * @param responseDescriptor дескриптор ответа
     */
    public void registerResponse(final ResponseDescriptor<RESP_ID, ?, RESP_BODY, ?> responseDescriptor) {
        // Asserts run only with assertions enabled; otherwise a null descriptor fails with
        // NullPointerException at getId.
        assert responseDescriptor != null;
        // Registers the descriptor's body class under its id through the id-based overload, so
        // both entry points end in the same stream registration.
        registerResponse(responseDescriptor.getId(), responseDescriptor.getBodyClass());
    }

    /**
     * Регистрация класса тела ответа.
     *
     * @param id        идентификатор ответа
     * @param bodyClass класс тела ответа
     */
    public void registerResponse(final RESP_ID id, final Class<? extends RESP_BODY> bodyClass) {
        assert id != null;
        // The stream keeps the id-to-body-class mapping; bodyClass is passed on unchecked,
        // including null.
        getMessageStream().registerIncomingUnitBodyClass(id, bodyClass);
    }

    /**
     * Разрегистрация класса тела ответа.
     *
     * @param id идентификатор ответа
     * @return разрегистрированный класс тела ответа
     */
    public Class<? extends RESP_BODY> unregisterResponse(final RESP_ID id) {
        assert id != null;
        // The returned class comes straight from the stream's unregistration.
        return getMessageStream().unregisterIncomingUnitBodyClass(id);
    }
}
