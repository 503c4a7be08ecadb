/*
 * Object pools backed by a size-limited synchronized pool that fall back to a factory when empty.
 * acquire takes a pooled instance or makes a new one, clearing the recycled flag on Poolable
 * objects. release sets that flag, runs the resetter and offers the object back, returning whether
 * the pool kept it.
 */
package pool;

import android.util.Log;

import objectpool.ObjectPool;
import objectpool.SynchronizedObjectPool;

public final class FactoryPools {
    public static final NoOpResetter noOpResetter = new NoOpResetter();

    public interface Factory<T> {
        T newInstance();
    }

    public interface Resetter<T> {
        void reset(T t);
    }

    /**
     * Pools built here use the shared resetter that does nothing, so released objects keep their
     * state.
     */
    public static FactoryPool create(int size, Factory factory) {
        SynchronizedObjectPool pool = new SynchronizedObjectPool<>(size);
        return new FactoryPool<>(pool, factory, noOpResetter);
    }

    public static final class FactoryPool<T> implements ObjectPool<T> {
        public final Factory<T> factory;
        public final Resetter<T> resetter;
        public final SynchronizedObjectPool pool;

        public FactoryPool(SynchronizedObjectPool pool, Factory factory, Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public final T acquire() {
            Object obj = this.pool.acquire();
            if (obj == null) {
                obj = this.factory.newInstance();
                // Level 2 is Log.VERBOSE, so creation is logged only when that tag is enabled.
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + String.valueOf(obj.getClass()));
                }
            }
            if (obj instanceof Poolable) {
                ((Poolable) obj).getPoolableState().recycled = false;
            }
            return (T) obj;
        }

        @Override
        public final boolean release(T t) {
            if (t instanceof Poolable) {
                ((Poolable) t).getPoolableState().recycled = true;
            }
            // The recycled flag is set before reset, so it already reads true while the resetter
            // runs.
            this.resetter.reset(t);
            return this.pool.release(t);
        }
    }

    public interface Poolable {
        PoolableStates.PoolableState getPoolableState();
    }

    static final class NoOpResetter implements Resetter<Object> {
        @Override
        public final void reset(Object obj) {
        }
    }
}
