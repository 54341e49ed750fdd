/*
 * Keeps listeners in a sorted, copy-on-write list and fans start and end calls out to them.
 * Registration is synchronized and publishes a whole new list. So start and end walk a snapshot
 * without locking, and a listener added during a walk is seen only on the next call. The class
 * offers no way to remove a listener.
 */
package kd.bos.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * 线程生命周期管理：线程池在每个任务前后调用start()与end()，按order从小到大通知监听
 */
public class ThreadLifeCycleManager {

    /**
     * Volatile so that readers see each newly published list. A list is never changed after it has
     * been assigned here.
     */
    private static volatile List<OrderedListener> listeners = new ArrayList<>();

    public static synchronized void addListener(ThreadLifeCycleListener listener, int order) {
        List<OrderedListener> copy = new ArrayList<>(listeners);
        int i = 0;
        // Using <= places a new listener after every existing one of equal order, so ties keep
        // their registration order. For example, with orders 10, 20, 20 present, adding 20 lands
        // at index 3.
        while (i < copy.size() && copy.get(i).order <= order) {
            i++;
        }
        copy.add(i, new OrderedListener(listener, order));
        listeners = copy;
    }

    public static void start() {
        for (OrderedListener l : listeners) {
            l.listener.start();
        }
    }

    public static void end() {
        // End notifications also run in ascending order, not reversed.
        for (OrderedListener l : listeners) {
            l.listener.end();
        }
    }

    private static class OrderedListener {
        private final ThreadLifeCycleListener listener;
        private final int order;

        OrderedListener(ThreadLifeCycleListener listener, int order) {
            this.listener = listener;
            this.order = order;
        }
    }
}
