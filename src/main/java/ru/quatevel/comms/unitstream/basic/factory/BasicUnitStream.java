package ru.quatevel.comms.unitstream.basic.factory;

import java.io.IOException;

import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.unitstream.basic.AbstractBasicUnitStream;

/**
 * Поток пакетов данных, состоящих из заголовка фиксированной длины и
 * необязательного тела. Класс тела определяется по идентификатору из
 * заголовка с помощью {@link BasicIncomingObjectFactory}.
 *
 * @param <ID> тип идентификатора типа единицы
 * 
 */

public class BasicUnitStream<ID,
	H extends IncomingUnitHeaderWithId<ID>,
	B extends Unpackable
>
    extends AbstractBasicUnitStream<H, B, BasicIncomingObjectFactory<ID, H, B>> {

    /**
     * The factory is created here, so body classes must be registered through the methods below
     * before units carrying those ids arrive.
     */
    public BasicUnitStream(
            Connection connection,
            int incomingUnitHeaderLength,
	    Class<H> incomingUnitHeaderClass
    ) throws IOException {
        super(
		connection,
		new BasicIncomingObjectFactory<ID, H, B>(
			incomingUnitHeaderLength,
			incomingUnitHeaderClass
		)
	);
    }
    
    /**
     * These delegate to the factory, so its rules on null ids, duplicate ids and null classes
     * apply unchanged.
     */
    public Class<? extends B> getIncomingUnitBodyClass(ID id) {
	return getFactory().getIncomingUnitBodyClass(id);
    }
    
    public void registerIncomingUnitBodyClass(
	    ID id,
	    Class<? extends B> incomingUnitBodyClass
    ) {
	getFactory().registerIncomingUnitBodyClass(id, incomingUnitBodyClass);
    }
    
    public Class<? extends B> unregisterIncomingUnitBodyClass(
	    ID id
    ) {
	return getFactory().unregisterIncomingUnitBodyClass(id);
    }
    
}
