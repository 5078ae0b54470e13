/*
 * GenericResponder with String as both the result type and the error type.
 */
package com.prinolor.interfaces;

public interface StringResponder extends GenericResponder<String, String> {}
