/*
 * Lazily loads a value through getValue on first read and reloads it on refresh, both under the
 * inherited lock.
 */
package persimmon.concurrents

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
  * 懒数据，可刷新可大范围共享类
  */
trait Refreshable[T] extends Lockable {
  /** 可重入读写锁 */
  private val locker = new ReentrantReadWriteLock()
  /** 值 */
  protected var _value: T = _

  /** 更新 */
  @inline def refresh: Unit = lock(_value = getValue)
  /** 获取值 */
  @inline def value: T = lock {
    // A null from getValue means each later read calls getValue again.
    if (_value == null) refresh
    _value
  }

  /** 获取值 */
  protected def getValue: T
}
