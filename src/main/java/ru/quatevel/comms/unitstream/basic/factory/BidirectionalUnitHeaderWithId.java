package ru.quatevel.comms.unitstream.basic.factory;

/**
 * Заголовок единицы обмена с идентификатором
 *
 * @param <ID> тип идентификатора
 */
public interface BidirectionalUnitHeaderWithId<ID>
    extends OutgoingUnitHeaderWithId<ID>, IncomingUnitHeaderWithId<ID> {
    
}
