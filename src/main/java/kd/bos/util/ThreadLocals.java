/*
 * Creates ThreadLocals that record themselves in a per-thread set. This lets them all be removed,
 * and their AutoCloseable values closed, when a managed thread ends.
 */
package kd.bos.util;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.thread.ThreadLifeCycleListener;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.thread.ThreadLocalUtils;
import kd.sdk.annotation.SdkPublic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SdkPublic
public class ThreadLocals {

	private static Logger LOG = LoggerFactory.getLogger(ThreadLocals.class);
	
	static {
		// At the end of a managed thread the registered locals are released first, then the
		// thread's remaining locals are cleared.
		ThreadLifeCycleManager.addListener(new ThreadLifeCycleListener() {
            
            @Override
            public void start() {
            }
            
            @Override
            public void end() {
                release();
                ThreadLocalUtils.clearCurrentThreadLocals();
            }
        }, Integer.MAX_VALUE-1);
	}
	
	private static ThreadLocal<Set<ThreadLocal<?>>> th= new ThreadLocal<Set<ThreadLocal<?>>>() {
		@Override
		protected Set<ThreadLocal<?>> initialValue() {
			return new HashSet<>();
		}
	};
	
	public static void start() {
	}
	public static <T> ThreadLocal<T> create(){
		return create((T) null);
	}
	
	
	/**
	 * A local registers only when its initialValue runs, i.e. on the first get in a thread. A
	 * value stored with set before any get is not tracked.
	 */
	public static <T> ThreadLocal<T> create(T initValue){
		return new ThreadLocal<T>() {
			@Override
			protected T initialValue() {
				Set<ThreadLocal<?>> set = th.get();
				set.add(this);
				return initValue;
			}
		};
	}
	
	public static <T> ThreadLocal<T> create(Supplier<T> supplier){
		return new ThreadLocal<T>() {
			@Override
			protected T initialValue() {
				Set<ThreadLocal<?>> set = th.get();
				set.add(this);
				return supplier == null ? null : supplier.get();
			}
		};
	}
	
	public static void release() {
		Set<ThreadLocal<?>> set = th.get();
		Set<ThreadLocal<?>> curSet = new HashSet<>(set);
		doRelease(curSet);
		// doRelease calls get, which can run initialValue again and add entries. The second pass
		// releases just those additions, and clear drops anything left.
		if(set.size() > curSet.size()) {
			set.removeAll(curSet);
			doRelease(new HashSet<>(set));
		}
		set.clear();
	}

	private static void doRelease(Set<ThreadLocal<?>> set) {
		for (ThreadLocal<?> t : set) {
			Object o = t.get();
			t.remove();
			// Close failures are logged and do not stop the loop.
			if(o != null && o instanceof AutoCloseable) {
				try {
					AutoCloseable autoCloseable = (AutoCloseable) o;
					autoCloseable.close();	
				}catch(Exception e) {
					LOG.error(e.getMessage());
				}
			}
		}
	}
}
