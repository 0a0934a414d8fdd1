/*
 * Generic message carried over EventBus, built with a code alone or with a code and a payload of
 * type T.
 */
package com.selnolin.lensuncustomizpro.bean;

/**
 * EventBus message: a code (see common/EventCode) and an optional payload, null when not given.
 */
public class Event<T> {

    private int code;
    private T data;

    public Event(int code) {
        this.code = code;
    }

    public Event(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
