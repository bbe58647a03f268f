package ru.quatevel.comms.multiplexor;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;

/**
 * Этот класс предоставляет интерфейс обертку для NIO класса Selector. Она позволяет
 * скрыть от пользователя не наглядные технические моменты работы с Selector-ом, такие
 * как синхронизация между add и select, проверка SelectionKey.isAcceptable(),
 * SelectionKey.isConnectable() и вызов соответствующих методов у Selectable.
 * В результате мы имеем набор простых и безопасных методов, позволяющих 
 * использовать Multiplexor безопасно и просто в составе таких классов как
 * SocketListener, SocketConnection, а также в менеджере соединений connection-manager.
 */
public final class Multiplexor {
	
	/**
	 * Создает новый Multiplexor на базе NIO Selector-а. 
	 * @throws IOException если не удалось открыть Selector.
	 */
	public Multiplexor() throws IOException {
		selector = Selector.open(); 
	}
	
	public void wakeup() {
		this.selector.wakeup();		
	}
	
	public void close() throws IOException {
		selector.close();
	}
	
	/**
	 * Добавляет Acceptable-объект на прослушивании события OP_ACCEPT.
	 * @param obj не может быть null
	 * @throws ClosedChannelException
	 */
	public void addAcceptable(Acceptable obj) throws ClosedChannelException {
		addOps(obj, SelectionKey.OP_ACCEPT);
	}
	
	/**
	 * Удаляет Acceptable-объект из прослушивания события OP_ACCEPT.
	 * @param obj
	 */
	public void removeAcceptable(Acceptable obj) {
		removeOps(obj, SelectionKey.OP_ACCEPT);
	}

	/**
	 * Доабвляет Connectable-объект на прослушивание события OP_CONNECT
	 * @param obj
	 * @throws ClosedChannelException
	 */
	public void addConnectable(Connectable obj) throws ClosedChannelException {
		addOps(obj, SelectionKey.OP_CONNECT);
	}

	/**
	 * Удаляет Connectable-объект из прослушивания события OP_CONNECT.
	 * @param obj
	 */
	public void removeConnectable(Connectable obj) {
		removeOps(obj, SelectionKey.OP_CONNECT);
	}
	
	/**
	 * Добавляет Readable-объект на прослушивание события OP_READ.
	 * @param obj
	 * @throws ClosedChannelException
	 */
	public void addReadable(Readable obj) throws ClosedChannelException {
		addOps(obj, SelectionKey.OP_READ);
	}
	
	/**
	 * Удаляет Readable-объект из прослушивания события OP_READ.
	 * @param obj
	 */
	public void removeReadable(Readable obj) {
		removeOps(obj, SelectionKey.OP_READ);
	}
	
	/**
	 * Добавляет Writable-объект на прослушивание события OP_WRITE.
	 * @param obj
	 * @throws ClosedChannelException
	 */
	public void addWritable(Writable obj) throws ClosedChannelException {
		addOps(obj, SelectionKey.OP_WRITE);
	}
	
	/**
	 * Удаляет Writable-объект из прослушивания события OP_WRITE.
	 * @param obj
	 */
	public void removeWritable(Writable obj) {
		removeOps(obj, SelectionKey.OP_WRITE);
	}
	
	/**
	 * Удаляет объект из всех списков прослушивания event-ов. Данный метод 
	 * необходим, например, при закрытии канала.
	 * @param obj
	 */
	public void remove(Selectable obj) {
		removeOps(obj, SelectionKey.OP_ACCEPT 
				| SelectionKey.OP_CONNECT 
				| SelectionKey.OP_READ
				| SelectionKey.OP_WRITE);
	}
	
	/**
	 * Выбирает зарегистрированные в Selector каналы, которые готовы
	 * для выполнения заданной операции. Затем вызывает соответствующее событие (Selectable.dispatch*-методы).
	 * @param timeout время блокировки в миллисекундах 
	 * <ul>
	 *   <li> = 0 - не блокирует вызов select и запускает Selectable.dispatch*-методы для
	 *      каналов, готовых в данный момент в неблокируемом режиме.</li>
	 *   <li> > 0 - блокирует вызов select на заданный timeout или пока какой-нибудь канал
	 *      не станет готовым, в зависимости того какая из ситуаций произойдет первой.
	 *   <li> < 0 - блокирует вызов select до появления готового канала.
	 * </ul>
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	public void selectAndDispatch(long timeout) 
		throws IOException, InterruptedException {
		
		Set<SelectionKey> keys = null;
		// Stays false if wait() is interrupted, so the finally block does not clear a flag held by
		// another caller.
		boolean locked = false; // взял ли блокировку этот вызов
		try {
			
			// Синхронизоваться с основным классом для предотвращения зависания вызова select 
			// перед вызовов Multiplexor.add. Wakeup-а не произойдет, если select не вызывался.
			synchronized(this) {
				while (selectorLocked)
					wait();
				selectorLocked = true;
				locked = true;
			}
			
			
			int nKeys = 0;
			// 0 must go to selectNow: Selector.select(0) would block indefinitely instead of
			// returning at once.
			if (timeout == 0)
				nKeys = selector.selectNow();
			else 
				if (timeout < 0)
					nKeys = selector.select();
				else
					nKeys = selector.select(timeout);
			
			if (nKeys > 0) { // есть заслуживающие внимания каналы
				keys = selector.selectedKeys();
			}
		} finally {
			
			// освободить блокировку, если её взял этот вызов, и оповестить всех ожидающих (напр. в addOps/removeOps)
			// о том что блок освобожден.
			synchronized (this) {
				if (locked)
					selectorLocked = false;
				notifyAll();
			}
			
		}
		
		// Диспетчировать результаты
		if (keys != null) {
			
			// Диспетчирование event-ов
			for (SelectionKey key : keys) {
				
				// Dispatch runs after the flag is released, so handlers on this thread can call
				// addOps or removeOps; holding it here would make them wait forever.
				assert key.attachment() != null;
				assert key.attachment() instanceof Selectable;

				Selectable obj = (Selectable)key.attachment();
				
				// isValid is rechecked before each test because an earlier dispatch for the same
				// key may close the channel, and readiness tests on a cancelled key throw
				// CancelledKeyException.
				if (key.isValid() && key.isAcceptable()) {
					assert obj instanceof Acceptable;
					((Acceptable)obj).dispatchAccept();
				}

				if (key.isValid() && key.isConnectable()) {
					assert obj instanceof Connectable;
					((Connectable)obj).dispatchConnect();
				}

				if (key.isValid() && key.isReadable()) {
					assert obj instanceof Readable;
					((Readable)obj).dispatchInput();
				}
				
				if (key.isValid() && key.isWritable()) {
					assert obj instanceof Writable;
					((Writable)obj).dispatchOutput();
				}
				
			} // for-loop
			
			// The selector never removes keys from its selected set itself, so without clearing,
			// the same keys would be dispatched again after the next select.
			keys.clear();
			
		} // if (keys != null)
		
	}
	
	private void addOps(Selectable obj, int ops) 
		throws ClosedChannelException {
		assert obj != null;
		
		try {
			// Wait for selector to become free and lock it to be sure select will 
			// return after key is registered.
			synchronized(this) {
				// wakeup makes a blocked select return and release the flag; register would
				// otherwise block on the selector until that select ended.
				while (selectorLocked) {
					this.selector.wakeup();
					wait();
				}
				
				selectorLocked = true;
			}
		} catch (InterruptedException e) {
			// On interrupt the interest set is left unchanged and the caller gets no exception,
			// only the restored interrupt flag.
			Thread.currentThread().interrupt(); // signal top level
			return;
		}
		
		try {
			SelectableChannel ch = obj.getChannel();
			SelectionKey key = ch.keyFor(this.selector);
			if (key == null)
				ch.register(this.selector, ops, obj);
			else {
				assert obj == key.attachment();
				// Adds to the existing interest ops; a channel holds one key per selector, with
				// this object as its attachment.
				key.interestOps(key.interestOps() | ops);
			}
		} finally {
			// unlock selector and notify addAcceptable/addReadable/addConnectable/addWritable 
			// to continue and select to exit
			synchronized (this) {
				selectorLocked = false;
				notifyAll();
			}
		}		
	}
	
	private void removeOps(Selectable obj, int ops) {
		
		assert obj != null;
		
		try {
			// Wait for selector to become free and lock it to be sure select will 
			// not run while the key is changed.
			synchronized(this) {
				while (selectorLocked) {
					this.selector.wakeup();
					wait();
				}
				
				selectorLocked = true;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt(); // signal top level
			return;
		}
		
		try {
			SelectableChannel ch = obj.getChannel();
			SelectionKey key = ch.keyFor(this.selector);
			// interestOps on a cancelled key throws CancelledKeyException.
			if (key != null && key.isValid()) { // ignore not registered channels and cancelled keys
				assert obj == key.attachment();
				
				// Example: interest OP_READ|OP_WRITE with ops OP_WRITE leaves OP_READ; remove()
				// passes all four ops and leaves 0.
				int newOps = key.interestOps() & (~ ops);
				key.interestOps(newOps); // not cancelled when 0: a cancelled key takes no ops until the next select
				
			}
		} finally {
			// unlock selector and notify removeAcceptable/removeReadable/removeConnectable/removeWritable 
			// to continue and select to exit
			synchronized (this) {
				selectorLocked = false;
				notifyAll();
			}
		}	
	}

	
	/**
	 * Признак того, что селектор занят вызовом select или изменением регистрации
	 * каналов; доступ к нему синхронизован на this.
	 */
	private boolean selectorLocked;
	private final Selector selector;

}
