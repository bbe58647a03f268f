package ru.quatevel.comms.multiplexor;

/**
 * Интерфейс, который должен реализовать каждый объект, если он
 * способен вызвать метод connect при установке нового соединения.
 */
public interface Connectable extends Selectable {

	/**
	 * Метод отсылающий SelectionKey.OP_CONNECT
	 */
	void dispatchConnect();
	
}
