/*
 * Callback pair that ThreadLifeCycleManager.start and end fan out to, in listener order.
 */
package kd.bos.thread;

/**
 * 线程任务开始与结束的监听
 */
public interface ThreadLifeCycleListener {

    void start();

    void end();
}
