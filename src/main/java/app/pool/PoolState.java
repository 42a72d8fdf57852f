/*
 * A single volatile flag, so a write on one thread is seen by reads on other threads.
 */
package app.pool;

/**
 * Whether a pooled object is in its pool; ObjectPools sets it on acquire and release.
 */
public class PoolState {

  private volatile boolean inPool;

  public void setInPool(boolean inPool) {
    this.inPool = inPool;
  }

  public boolean isInPool() {
    return inPool;
  }
}
