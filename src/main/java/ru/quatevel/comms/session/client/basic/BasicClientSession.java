package ru.quatevel.comms.session.client.basic;

import java.io.IOException;

import ru.quatevel.comms.binobject.Packable;
import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.unitstream.basic.BasicOutgoingUnit;

/**
 * Клиентская сессия с раздельными заголовками запросов и ответов. Классы тела ответов регистрируются по идентификатору ответа.
 *
 * @param <REQ_ID> класс идентификатора запроса
 * @param <REQ_HEADER> класс заголовка запроса
 * @param <REQ_BODY> базовый класс тела запроса
 * @param <RESP_ID> класс идентификатора ответа
 * @param <RESP_HEADER> класс заголовка ответа
 * @param <RESP_BODY> базовый класс тела ответа
 */
public class BasicClientSession<REQ_ID, REQ_HEADER extends AbstractRequestHeader<REQ_ID>, REQ_BODY extends Packable,
        RESP_ID, RESP_HEADER extends AbstractResponseHeader<RESP_ID>, RESP_BODY extends Unpackable>
        extends AbstractBasicClientSession<BasicOutgoingUnit<REQ_HEADER, REQ_BODY>, RESP_ID, RESP_HEADER, RESP_BODY> {
    /**
     * @param connection           соединение, по которому будет идти общение с ответным участником
     * @param responseHeaderLength длина заголовка ответа
     * @param responseHeaderClass  класс заголовка ответа
     * @throws IOException выбрасывается при ошибках ввода-вывода
     */
    public BasicClientSession(final Connection connection, final int responseHeaderLength,
                              final Class<RESP_HEADER> responseHeaderClass) throws IOException {
        // Only response header length and class reach the stream, because outgoing units carry
        // their own header. Request and response headers are distinct types here, unlike
        // BasicClientSession1, where one header type serves both directions.
        super(connection, responseHeaderLength, responseHeaderClass);
    }
}
