/*
 * Receives fixed-length units, unpacking each block of the given length into a fresh instance of
 * the given unit class.
 */
package ru.quatevel.comms.unitstream.simple.factory;

import java.io.IOException;

import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.unitstream.IncomingUnit;
import ru.quatevel.comms.unitstream.simple.AbstractSimpleUnitStream;

/**
 * Поток простых пакетов данных фиксированной длины
 * 
 * @param <U> класс пакета
 */
public class SimpleUnitStream<U extends IncomingUnit>
	extends AbstractSimpleUnitStream<U, SimpleIncomingUnitFactory<U>> {

    public SimpleUnitStream(
            Connection connection,
            int incomingUnitLength,
	    Class<U> incomingUnitClass
    ) throws IOException {
        // The factory built here is reachable later through getFactory; its argument checks are
        // assertions only.
        super(
		connection,
		new SimpleIncomingUnitFactory<U>(incomingUnitLength, incomingUnitClass)
	);
    }
    
}
