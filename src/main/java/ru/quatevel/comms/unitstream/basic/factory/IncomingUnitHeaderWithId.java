package ru.quatevel.comms.unitstream.basic.factory;

import ru.quatevel.comms.unitstream.basic.IncomingUnitHeader;

/**
 * Заголовок входящей единицы обмена с идентификатором
 *
 * @param <ID> тип идентификатора
 */
public interface IncomingUnitHeaderWithId<ID>
	extends UnitHeaderWithId<ID>, IncomingUnitHeader {
    
}
