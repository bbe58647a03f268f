package ru.quatevel.comms.multiplexor;

/**
 * Интерфейс, который должен реализовать каждый объект, если он
 * способен вызвать метод read при получении входящих данных.
 */
public interface Readable extends Selectable {

	/**
	 * Метод оповещения объекта о готовности канала для
	 * чтения данных.
	 */
	void dispatchInput();
	
}
