package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import java.util.ArrayList;
import java.util.List;

/** Factory methods to create pools and wrappers for pools. */
public abstract class ObjectPools {

  /**
   * This resetter keeps no state, so one instance serves every pool built by createPool.
   */
  private static final Resetter noOpResetter =
      new Resetter() {
        @Override
        public void reset(Object object) {}
      };

  private static Pool wrapWithDefaultResetter(Pool pool, Factory factory) {
    return wrapPool(pool, factory, ObjectPools.defaultResetter());
  }

  private static Pool wrapPool(Pool pool, Factory factory, Resetter resetter) {
    return new ResettingPool(pool, factory, resetter);
  }

  private static Resetter defaultResetter() {
    return noOpResetter;
  }

  /** Creates a pool with the given maximum size that creates objects with the given factory. */
  public static Pool createPool(int maxPoolSize, Factory factory) {
    // Released objects go back into this pool as they are, with no state cleared. An object
    // returned by acquire may still hold data from its previous user.
    return wrapWithDefaultResetter(new SimplePool(maxPoolSize), factory);
  }

  public static Pool createDefaultListPool() {
    // This pool holds at most 20 lists.
    return createListPool(20);
  }

  /**
   * Lists are cleared on release, so a list taken back out of the pool comes back empty.
   */
  public static Pool createListPool(int maxPoolSize) {
    return wrapPool(new SimplePool(maxPoolSize),
        new Factory<List>() {
          @Override
          public List create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List>() {
          @Override
          public void reset(List object) {
            object.clear();
          }
        });
  }

  /**
   * Wraps a {@link Pool} with a {@link Factory} and {@link Resetter} and returns a new {@link Pool}
   * that will create objects when the pool is empty, and will reset objects when they are returned
   * to the pool.
   */
  private static final class ResettingPool implements Pool {

    private final Pool pool;
    private final Factory factory;
    private final Resetter resetter;

    ResettingPool(Pool pool, Factory factory, Resetter resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public boolean release(Object element) {
      // The in-pool flag and the reset happen before the wrapped pool decides whether to keep the
      // element. If it returns false, the element has still been flagged and reset.
      if (element instanceof Poolable) {
        ((Poolable) element).getPoolState().setInPool(true);
      }
      resetter.reset(element);
      return pool.release(element);
    }

    @Override
    public Object acquire() {
      // A null from the wrapped pool means it has nothing to hand out, so the factory makes a new
      // object.
      Object result = pool.acquire();
      if (result == null) {
        result = factory.create();
        // Only the message is built here; nothing is written to the log.
        if (Log.isLoggable("FactoryPools", 2)) {
          new StringBuilder().append("Created new ")
              .append(result.getClass());
        }
      }
      // Pooled and newly created objects both leave here marked as not in the pool.
      if (result instanceof Poolable) {
        ((Poolable) result).getPoolState().setInPool(false);
      }
      return result;
    }
  }

  /** An object that needs to be notified when it is put into or removed from a pool. */
  public interface Poolable {

    /**
     * Returns a {@link PoolState} for callers to set whether the object has been put into or
     * removed from a pool.
     */
    PoolState getPoolState();
  }

  /**
   * Called only when the wrapped pool's acquire returns null.
   */
  public interface Factory<T> {
    /** Returns a new instance of the object. */
    T create();
  }

  /**
   * Runs on every release, including one that the wrapped pool then refuses.
   */
  public interface Resetter<T> {
    void reset(T object);
  }
}
