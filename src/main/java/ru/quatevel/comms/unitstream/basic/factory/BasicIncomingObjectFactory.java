/*
 * Creates the header and body objects for incoming units. Every header comes from one header class
 * through its no-argument constructor. The body class is looked up in a map keyed by the id the
 * header reports. Callers register body classes per id first. Once a header carries its id,
 * hasIncomingUnitBody checks whether that id maps to a non-null class, and newIncomingUnitBody
 * instantiates that class reflectively, turning reflective failures into ObjectFactoryException.
 */
package ru.quatevel.comms.unitstream.basic.factory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.unitstream.basic.IncomingObjectFactory;
import ru.quatevel.comms.unitstream.basic.ObjectFactoryException;

/**
 *
 * @param <ID> идентификатор нового объекта; не может иметь значение <code>null</code>
 * @param <H> заголовок новой единицы; не может иметь значение <code>null</code>
 * @param <B> тело новой единицы; не может иметь значение <code>null</code>
 */
public final class BasicIncomingObjectFactory<
	ID,
	H extends IncomingUnitHeaderWithId<ID>,
	B extends Unpackable
> extends IncomingObjectFactory<H, B> {
    
    /**
     * The header length must be positive and the header class non-null: a length of 0 or -1 is
     * rejected with IllegalArgumentException. Both values stay fixed for the factory's lifetime.
     */
    public BasicIncomingObjectFactory(
	    int incomingUnitHeaderLength,
	    Class<H> incomingUnitHeaderClass
    ) {
	if (incomingUnitHeaderLength <= 0)
	    throw new IllegalArgumentException("incoming-unit-header-length must not be null");
	if (incomingUnitHeaderClass == null)
	    throw new IllegalArgumentException("incoming-unit-header-class must not be null");
	this.incomingUnitHeaderLength = incomingUnitHeaderLength;
	this.incomingUnitHeaderClass = incomingUnitHeaderClass;
    }
    
    /**
     * Returns null both for a null id and for an id with no entry, so a caller cannot tell these
     * cases apart from an id registered with a null class.
     */
    public Class<? extends B> getIncomingUnitBodyClass(ID id) {
	if (id == null)
	    return null;
	assert incomingUnitBodyClasses != null;
	return incomingUnitBodyClasses.get(id);
    }
    
    /**
     * Each id can be registered once; a second registration throws RuntimeException and keeps the
     * first class. A null class is stored, so hasIncomingUnitBody then reports false for that id
     * while newIncomingUnitBody fails.
     */
    public void registerIncomingUnitBodyClass(
	    ID id,
	    Class<? extends B> incomingUnitBodyClass
    ) {
	if (id == null)
	    throw new IllegalArgumentException("id must not be null");
	assert incomingUnitBodyClasses != null;
	if (incomingUnitBodyClasses.containsKey(id))
	    throw new RuntimeException(
		"attempt to register unit-body-class " + incomingUnitBodyClass.getName() +
		    " with non-unique id " + id
	    );
	incomingUnitBodyClasses.put(id, incomingUnitBodyClass);
    }
    
    /**
     * Returns the removed class, or null if the id had no entry; after removal the same id can be
     * registered again.
     */
    public Class<? extends B> unregisterIncomingUnitBodyClass(ID id) {
	if (id == null)
	    throw new IllegalArgumentException("id must not be null");
	return incomingUnitBodyClasses.remove(id);
    }
    
    /**
     * Возвращает длину заголовка входящего пакета данных
     * 
     * @return длина заголовка входящего пакета, в байтах
     */
    @Override
    public int getIncomingUnitHeaderLength() {
	return incomingUnitHeaderLength;
    }
    
    /**
     * A header whose id is unregistered or maps to null counts as having no body. The id is
     * asserted non-null, so the header must already hold it.
     */
    @Override
    public boolean hasIncomingUnitBody(H header) {
	if (header == null)
	    throw new IllegalArgumentException("header must not be null");
	assert header.getId() != null;
	return (getIncomingUnitBodyClass(header.getId()) != null);
    }
    
    /**
     * Создаёт новый экземпляр заголовка единицы приёма
     *
     * @return не может быть <code>null</code>
     *
     * @throws ObjectFactoryException
     *	в случае ошибки конструирования заголовка
     */
    @Override
    public H newIncomingUnitHeader() throws ObjectFactoryException {
	assert incomingUnitHeaderClass != null;
	// A new header instance is built on each call. Every reflective failure, including an
	// exception thrown inside the constructor, is wrapped with its cause in
	// ObjectFactoryException.
	try {
	    H result = incomingUnitHeaderClass.getDeclaredConstructor().newInstance();
	    assert result != null;
	    return result;
	} catch (IllegalArgumentException e) {
	    throw new ObjectFactoryException("create unit-header instance failed", e);
	} catch (SecurityException e) {
	    throw new ObjectFactoryException("create unit-header instance failed", e);
	} catch (InstantiationException e) {
	    throw new ObjectFactoryException("create unit-header instance failed", e);
	} catch (IllegalAccessException e) {
	    throw new ObjectFactoryException("create unit-header instance failed", e);
	} catch (InvocationTargetException e) {
	    throw new ObjectFactoryException("create unit-header instance failed", e);
	} catch (NoSuchMethodException e) {
	    throw new ObjectFactoryException("create unit-header instance failed", e);
	}
    }

    /**
     * Создаёт новый экземпляр тела единицы приёма
     * 
     * @param header заголовок объекта, для которого создаётся тело; не может
     *	иметь значение <code>null</code>
     * 
     * @return не может быть <code>null</code>
     * 
     * @throws ObjectFactoryException
     *	в случае ошибки конструирования тела
     */
    @Override
    public B newIncomingUnitBody(H header) throws ObjectFactoryException {
	if (header == null)
	    throw new IllegalArgumentException("header must not be null");
	
	ID id = header.getId();
	assert id != null;
	
	assert incomingUnitBodyClasses != null;
	
	// Checking containsKey before get separates an unregistered id from an id registered with a
	// null class, giving each case its own message.
	if (!incomingUnitBodyClasses.containsKey(id))
	    throw new ObjectFactoryException("body not registered for id " + id);
	Class<? extends B> c = incomingUnitBodyClasses.get(id);
	
	if (c == null)
	    throw new ObjectFactoryException("instantiation of null body class for id " + id);
	
	try {
	    // Each call creates a fresh body; the body class needs an accessible no-argument
	    // constructor, or the failure is wrapped like the header's.
	    B result = c.getDeclaredConstructor().newInstance();
	    assert result != null;
	    return result;
	} catch (IllegalArgumentException e) {
	    throw new ObjectFactoryException("create unit-body instance failed", e);
	} catch (SecurityException e) {
	    throw new ObjectFactoryException("create unit-body instance failed", e);
	} catch (InstantiationException e) {
	    throw new ObjectFactoryException("create unit-body instance failed", e);
	} catch (IllegalAccessException e) {
	    throw new ObjectFactoryException("create unit-body instance failed", e);
	} catch (InvocationTargetException e) {
	    throw new ObjectFactoryException("create unit-body instance failed", e);
	} catch (NoSuchMethodException e) {
	    throw new ObjectFactoryException("create unit-body instance failed", e);
	}
    }
    
    /**
     * Shared by the register, unregister and lookup methods; entries change only through
     * registerIncomingUnitBodyClass and unregisterIncomingUnitBodyClass.
     */
    private final HashMap<ID, Class<? extends B>> incomingUnitBodyClasses =
	new HashMap<>();
    
    private final int incomingUnitHeaderLength;
    private final Class<H> incomingUnitHeaderClass;

}
