package ru.quatevel.comms.session.client.simple;

import java.io.IOException;

import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.session.client.AbstractClientSession;
import ru.quatevel.comms.unitstream.simple.factory.SimpleUnitStream;

/**
 * У запросов одинаковый (простой) формат на отправку, и одинаковый на снятие.
 *
 * @param <REQ>  базовый класс запроса
 * @param <RESP> базовый класс ответа
 */
public class SimpleClientSession<REQ extends AbstractRequest, RESP extends AbstractResponse>
        extends AbstractClientSession<REQ, RESP, SimpleUnitStream<RESP>> {
    /**
     * @param connection     соединение, по которому будет идти общение с ответным участником
     * @param responseLength длина ответа
     * @param responseClass  класс ответа
     * @throws IOException выбрасывается при ошибках ввода-вывода
     */
    public SimpleClientSession(final Connection connection, final int responseLength, final Class<RESP> responseClass) throws IOException {
        // All responses share one format, so the stream needs only responseLength and
        // responseClass; there is no header and no per-id body class registration.
        super(new SimpleUnitStream<RESP>(connection, responseLength, responseClass));
    }
}
