/*
 * A Stack whose overridden operations lock on the stack itself, plus pushIfNotThere, which pushes
 * a value only when it is not already present.
 */
package com.library.zts;

import java.util.Stack;

/**
 * This version provides a thread-safe stack
 * @param <E> Any type
 *
 */
public class ZTSSyncStack<E> extends Stack<E>
{


    private static final long serialVersionUID = -1552026468180217452L;

    public ZTSSyncStack()
    {
        super();
    }

    
	@Override
	public synchronized boolean empty() {
		return super.empty();
	}
	
	@Override
	public synchronized E peek() {
		return super.peek();
	}
	
	@Override
	public synchronized E pop() {
		return super.pop();
	}
	
	@Override
	public synchronized E push(E object) {
		return super.push(object);
	}
	
	@Override
	public synchronized int search(Object o) {
		return super.search(o);
	}
	
	@Override
	public synchronized boolean contains(Object object) {
		return super.contains (object);
	}

	/**
	 * Holding the lock across contains and push stops another thread from pushing the same value
	 * between the check and the push.
	 */
	public synchronized void pushIfNotThere(E s)
	{
		if (!contains(s))
		{
	     push(s);
		}
	}
    
}
