package ru.quatevel.comms.multiplexor;

import java.nio.channels.SelectableChannel;

/**
 * Общий интерфейс, который должен реализовать каждый объект, если
 * он предполагает использование с Multiplexor.
 */
public interface Selectable {
	
	/**
	 * Возвращает ассоциируемый с данным объектом канал.
	 * @return канал, регистрируемый в Selector
	 */
	SelectableChannel getChannel();
	
}
