package ru.quatevel.comms.multiplexor;

/**
 * Интерфейс, который должен реализовать каждый объект, если он
 * способен вызвать метод write при появлении возможности записи в канал.
 */
public interface Writable extends Selectable {

    /**
     * Метод реагирующий на готовность канала к отсылке данных.
     */
    void dispatchOutput();

}
