/*
 * Holds a value set once and read by many threads: update stores it and wakes waiters, get polls,
 * apply blocks until it is set, and hooks added before the first update run once with that value.
 */
package persimmon.concurrents

import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

class AsyncValue[T] {
  private var value: T = _
  private val available: AtomicBoolean = new AtomicBoolean()
  private var hook: List[T => Unit] = List.empty

  def get: Option[T] = if (available.get()) Some(value) else None

  def apply(): T = {
    if (!available.get()) this.synchronized {
      while (!available.get()) {
        this.wait()
      }
    }
    value
  }

  def apply(timeoutMillis: Long): T = {
    if (!available.get()) this.synchronized {
      this.wait(timeoutMillis)
      if (!available.get()) throw new TimeoutException("获取返回值超时！")
    }
    value
  }

  def addHook(hook: T => Unit): this.type = synchronized {
    if (available.get()) hook(value) else this.hook = hook :: this.hook
    this
  }

  /**
   * Only the first call returns true and runs the hooks, outside the monitor; later calls still
   * overwrite value and wake waiters but return false.
   */
  def update(value: T): Boolean = {
    var result = false
    this.synchronized {
      this.value = value
      result = !available.getAndSet(true)
      this.notifyAll()
    }
    if (result) {
      this.hook.foreach { hook => hook(value) }
      this.hook = null
    }
    result
  }

  def fail: Unit = synchronized {
    this.notifyAll()
  }
}
