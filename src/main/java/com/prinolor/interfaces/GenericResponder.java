/*
 * Callback pair reporting either a result of type R or an error of type E.
 */
package com.prinolor.interfaces;

public interface GenericResponder<R, E> {
	void success(R data);
	void error(E data);
}
