package ru.quatevel.comms.unitstream.simple;

import java.io.IOException;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.stream.binary.EndOfStreamException;
import ru.quatevel.comms.unitstream.AbstractUnitStream;
import ru.quatevel.comms.unitstream.IncomingUnit;
import ru.quatevel.comms.unitstream.InvalidUnitReceivedException;

/**
 * Поток обмена пакетами данных фиксированной длины. Входящие данные
 * интерпретируются в единицы сообщений с помощью предоставляемого приложением
 * экземпляра класса <code>IncomingUnitFactory</code>.
 *
 * @param <U> класс пакета
 * @param <F> класс фабрики пакетов
 */
public class AbstractSimpleUnitStream<
		U extends IncomingUnit,
		F extends IncomingUnitFactory<U>
	>
    extends AbstractUnitStream<U> {

    /**
     * The factory is fixed for the life of the stream, and it sets the length of every received
     * unit.
     */
    public AbstractSimpleUnitStream(
            Connection connection,
	    F factory
    ) throws IOException {
        super(connection);
	assert factory != null;
	this.factory = factory;
    }
    
    public final F getFactory() {
	return factory;
    }

    /**
     * Получает единицу сообщения заданной длины
     *
     * @param blockingMode режим приёма с блокированием
     *
     * @return пакет данных или <code>null</code>, если данные не приняты
     *
     * @throws IOException
     *	в случае ошибки ввода-вывода данных
     * @throws EndOfStreamException
     *	при достижении конца потока данных
     * @throws InvalidUnitReceivedException
     *	при ошибке распаковки принятой единицы
     */
    @Override
    public U receiveUnit(boolean blockingMode)
            throws IOException, EndOfStreamException, InvalidUnitReceivedException {
        assert factory != null;
	// The length is read from the factory on each call rather than cached, and it must be
	// positive.
	int unitLength = factory.getIncomingUnitLength();
        assert unitLength > 0;
        
        // Null means nothing was received. It is passed straight to the caller and is not treated
        // as an error.
        Binary buf = receiveBuf(unitLength, blockingMode);
        if (buf == null)
            return null;
        
        // Unpacking errors are wrapped so that a malformed unit is reported as
        // InvalidUnitReceivedException, kept apart from I/O errors of the connection.
        try {
            return factory.createIncomingUnit(buf);
        } catch (BufferUnderflowException e) {
            throw new InvalidUnitReceivedException("unpack received unit failed", e);
        } catch (BufferUnpackException e) {
            throw new InvalidUnitReceivedException("unpack received unit failed", e);
        }
    }
    
    private final F factory;
    
}
