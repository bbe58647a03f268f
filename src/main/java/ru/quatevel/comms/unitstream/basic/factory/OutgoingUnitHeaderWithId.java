package ru.quatevel.comms.unitstream.basic.factory;

import ru.quatevel.comms.unitstream.basic.OutgoingUnitHeader;

/**
 * Заголовок исходящей единицы обмена с идентификатором
 *
 * @param <ID> тип идентификатора
 */
public interface OutgoingUnitHeaderWithId<ID>
	extends UnitHeaderWithId<ID>, OutgoingUnitHeader {
    
}
