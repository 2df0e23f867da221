package o;

/**
 * A simple holder for a {@link PoolProvider}.
 *
 */
public final class PoolHolder {
  private static final PoolProvider NO_OP_POOL = new NoOpPool(null);

  private static volatile PoolProvider pool = NO_OP_POOL;

  /**
   * Gets the pool that's currently installed, initially {@link #NO_OP_POOL}.
   */
  public static PoolProvider getPool() {
    return pool;
  }
}
