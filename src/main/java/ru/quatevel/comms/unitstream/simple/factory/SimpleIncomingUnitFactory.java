/*
 * Supplies a fixed unit length and creates each incoming unit by calling the no-argument
 * constructor of a single unit class. The inherited createIncomingUnit then unpacks buffer data
 * into that fresh object.
 */
package ru.quatevel.comms.unitstream.simple.factory;

import java.lang.reflect.InvocationTargetException;

import ru.quatevel.comms.unitstream.IncomingUnit;
import ru.quatevel.comms.unitstream.simple.IncomingUnitFactory;

/**
 *
 * @param <U> тип единицы приёма
 */
public final class SimpleIncomingUnitFactory<U extends IncomingUnit>
    extends IncomingUnitFactory<U> {
    
    /**
     * Arguments are checked only by assertions, so with assertions disabled a non-positive length
     * or a null class is stored as given.
     */
    public SimpleIncomingUnitFactory(int incomingUnitLength, Class<U> incomingUnitClass) {
	assert incomingUnitLength > 0;
	assert incomingUnitClass != null;
	this.incomingUnitLength = incomingUnitLength;
	this.incomingUnitClass = incomingUnitClass;
    }
    
    /**
     * Возвращает длину единицы приёма
     * 
     * @return длина единицы приёма
     */
    @Override
    public int getIncomingUnitLength() {
	return incomingUnitLength;
    }
    
    /**
     * Создаёт новый экземпляр единицы приёма
     *
     * @return не может быть <code>null</code>
     */
    @Override
    public U newIncomingUnit() {
	assert incomingUnitClass != null;
	try {
	    // Because newIncomingUnit declares no checked exceptions, every reflective failure is
	    // rethrown as an unchecked RuntimeException with the cause attached.
	    return incomingUnitClass.getDeclaredConstructor().newInstance();
	} catch (IllegalArgumentException e) {
	    throw new RuntimeException("create unit instance failed", e);
	} catch (SecurityException e) {
	    throw new RuntimeException("create unit instance failed", e);
	} catch (InstantiationException e) {
	    throw new RuntimeException("create unit instance failed", e);
	} catch (IllegalAccessException e) {
	    throw new RuntimeException("create unit instance failed", e);
	} catch (InvocationTargetException e) {
	    throw new RuntimeException("create unit instance failed", e);
	} catch (NoSuchMethodException e) {
	    throw new RuntimeException("create unit instance failed", e);
	}
    }
    
    private final int incomingUnitLength;
    private final Class<U> incomingUnitClass;
    
}
