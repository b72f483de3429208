/*
 * Contract for a setting that takes a typed value and turns it into a queue of byte messages to
 * write.
 */
package com.raltanor.action;

import java.util.Queue;

public interface ISettingAction<T> {
    public Queue<byte[]> execute();

    public void setValue(T value);

    public int getWriteLength();
}
