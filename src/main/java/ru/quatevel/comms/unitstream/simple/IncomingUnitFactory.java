package ru.quatevel.comms.unitstream.simple;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;
import ru.quatevel.comms.unitstream.IncomingUnit;

/**
 *
 * @param <U> тип входящей единицы сообщения
 */
public abstract class IncomingUnitFactory<U extends IncomingUnit> {
    
    /**
     * Возвращает длину единицы приёма
     * 
     * @return длина единицы приёма
     */
    public abstract int getIncomingUnitLength();
    
    /**
     * Создаёт новый экземпляр единицы приёма
     *
     * @return не может быть <code>null</code>
     */
    public abstract U newIncomingUnit();
    
    /**
     * Создаёт единицу приёма, распаковывая буфер
     * 
     * @param buf буфер с данными единицы; не может иметь значение
     *	<code>null</code>
     * 
     * @return не может быть <code>null</code>
     * 
     * @throws BufferUnderflowException
     *	при недостатке данных в буфере
     * @throws BufferUnpackException
     *	при ошибке распаковки содержимого буфера
     */
    public U createIncomingUnit(Binary buf) throws BufferUnderflowException, BufferUnpackException {
	// Every call creates a new unit, so a returned unit is never reused by later calls. Exceptions
	// from unpack propagate unchanged, and the stream wraps them.
	U unit = newIncomingUnit();
	assert unit != null;
	unit.unpack(buf);
	return unit;
    }
}
