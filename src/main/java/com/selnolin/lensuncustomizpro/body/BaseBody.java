/*
 * Generic wrapper that places any payload under a single data field.
 */
package com.selnolin.lensuncustomizpro.body;

public class BaseBody<T> {
    public T data;
}
