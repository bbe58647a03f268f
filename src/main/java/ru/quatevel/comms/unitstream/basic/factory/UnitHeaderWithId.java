package ru.quatevel.comms.unitstream.basic.factory;

/**
 * Заголовок единицы обмена с идентификатором
 *
 * @param <ID> тип идентификатора
 *
 * Класс-заголовок должен иметь открытый конструктор без параметров.
 */
public interface UnitHeaderWithId<ID> {
    
    /**
     * Возвращает идентификатор типа единицы
     *
     * @return не может быть <code>null</code>
     */
    public ID getId();
    
}
