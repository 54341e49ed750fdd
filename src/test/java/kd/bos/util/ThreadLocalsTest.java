/*
 * Tests ThreadLocals, whose values are closed and reset when a thread's life cycle ends or when
 * release is called. It also tests the ascending call order of ThreadLifeCycleManager listeners
 * and the per-thread nesting of SQLHintContext.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.thread.ThreadLifeCycleListener;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.hint.SQLHintContext;

import org.junit.jupiter.api.Test;

class ThreadLocalsTest {

    /** Runs the task on its own thread, since ending a thread's life cycle empties its ThreadLocals. */
    private static void onOwnThread(Runnable task) throws Throwable {
        // Catches any throwable from the worker, assertion errors included, so it can be rethrown
        // on the test thread where JUnit reports it.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        thread.start();
        // Waits for the task to finish before checking whether it failed.
        thread.join();
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    static class Resource implements AutoCloseable {
        /**
         * Records whether close ran, so a test can see that ThreadLocals closed the value.
         */
        final AtomicBoolean closed = new AtomicBoolean();

        @Override
        public void close() {
            closed.set(true);
        }
    }

    @Test
    void valuesAreClosedAndGoneAtThreadEnd() throws Throwable {
        // Covers three factory forms (a supplier, an initial value, and none), with plain as an
        // ordinary ThreadLocal for comparison.
        ThreadLocal<Resource> bySupplier = ThreadLocals.create(Resource::new);
        ThreadLocal<String> byValue = ThreadLocals.create("initial");
        ThreadLocal<String> empty = ThreadLocals.create();
        ThreadLocal<String> plain = new ThreadLocal<>();
        onOwnThread(() -> {
            // start comes before use; end then closes AutoCloseable values and empties this
            // thread's locals.
            ThreadLifeCycleManager.start();
            Resource resource = bySupplier.get();
            byValue.set("changed");
            empty.set("set");
            plain.set("plain");
            ThreadLifeCycleManager.end();
            // The supplied resource was closed, and a get afterwards creates a new one.
            assertTrue(resource.closed.get());
            assertNotSame(resource, bySupplier.get());
            // byValue goes back to its initial value and empty goes back to null.
            assertEquals("initial", byValue.get());
            assertNull(empty.get());
            // Even a ThreadLocal not made by ThreadLocals is empty after end.
            assertNull(plain.get());
        });
    }

    @Test
    void releaseClosesOnlyValuesOfThisThread() throws Throwable {
        ThreadLocal<Resource> local = ThreadLocals.create(Resource::new);
        // Created on the test thread; the worker's get creates a separate value for the worker.
        Resource mine = local.get();
        onOwnThread(() -> {
            Resource other = local.get();
            // release on the worker closes only the worker's value.
            ThreadLocals.release();
            assertTrue(other.closed.get());
        });
        // The test thread's value stays open until release runs on this thread.
        assertFalse(mine.closed.get());
        ThreadLocals.release();
        assertTrue(mine.closed.get());
    }

    @Test
    void listenersRunInAscendingOrder() throws Throwable {
        List<String> calls = new ArrayList<>();
        // ThreadLifeCycleManager offers no removal. These three listeners stay registered and keep
        // appending to calls whenever a later test calls start or end.
        for (int order : new int[] {30, 10, 20}) {
            ThreadLifeCycleManager.addListener(new ThreadLifeCycleListener() {
                @Override
                public void start() {
                    // Each loop iteration captures its own order value.
                    calls.add("start" + order);
                }

                @Override
                public void end() {
                    calls.add("end" + order);
                }
            }, order);
        }
        onOwnThread(() -> {
            ThreadLifeCycleManager.start();
            ThreadLifeCycleManager.end();
        });
        // Both start and end follow ascending order, even though registration was 30, 10, 20.
        assertEquals(Arrays.asList("start10", "start20", "start30", "end10", "end20", "end30"), calls);
    }

    @Test
    void nestedSqlHintPerThread() throws Throwable {
        // Each create makes the new hint current on this thread, and closing it makes its parent
        // current again.
        try (SQLHintContext outer = SQLHintContext.createQingHint()) {
            try (SQLHintContext inner = SQLHintContext.createDBReadOnlyHint()) {
                assertEquals("/*read_only*/", SQLHintContext.get().getHint());
                // The inner context keeps the outer one as its parent.
                assertEquals(outer, inner.getParent());
                // Another thread sees no hint, because contexts are kept per thread.
                onOwnThread(() -> assertNull(SQLHintContext.get()));
            }
            // Closing inner makes outer current again.
            assertEquals("/*qing*/", SQLHintContext.get().getHint());
        }
        assertNull(SQLHintContext.get());
        // Created without try-with-resources, so it stays current until release.
        assertEquals("/*query_analyzer*/", SQLHintContext.createQueryAnalyzerHint().getHint());
        ThreadLocals.release();
        // release also clears the SQL hint context of this thread.
        assertNull(SQLHintContext.get());
    }
}
