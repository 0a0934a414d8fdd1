/*
 * Callbacks through which MyThread reports the result of a file send.
 */
package com.selnolin.lensuncustomizpro.qiemo;

public interface MyThreadListener {
    void sendFileSuccess();
    void sendFileFail();
}
