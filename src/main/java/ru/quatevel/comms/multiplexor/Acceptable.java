package ru.quatevel.comms.multiplexor;

/**
 * Интерфейс, который должен реализовать каждый объект, если он
 * способен вызвать метод accept при подключении нового соединения.
 */
public interface Acceptable extends Selectable {

	/**
	 * Метод отсылающий SelectionKey.OP_ACCEPT.
	 */
	void dispatchAccept();
	
}
