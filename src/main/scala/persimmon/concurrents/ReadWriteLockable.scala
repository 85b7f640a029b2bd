package persimmon.concurrents

import java.util.concurrent.locks.{Condition, ReentrantReadWriteLock}

/**
  * 读写可加锁
  */
trait ReadWriteLockable {
  /** 实现锁 - 可重入读写锁 */
  private val locker = new ReentrantReadWriteLock()

  /**
    * 新创建读条件判断
    *
    * @return 读条件判断
    */
  @inline protected final def newReadCondition: Condition = locker.readLock().newCondition()

  /**
    * 新创建写判断条件
    *
    * @return 写条件判断
    */
  @inline protected final def newWriteCondition: Condition = locker.writeLock().newCondition()

  /**
    * 尝试写锁定，当前线程不得持有读锁
    *
    * @param f 锁定后，操作的函数
    * @tparam T 操作函数返回的类型
    * @return 函数返回值
    */
  @inline final def writeLock[T](f: => T): T = {
    val lock = locker.writeLock()
    // A thread already holding the read lock blocks here forever, since ReentrantReadWriteLock
    // never upgrades read to write.
    lock.lockInterruptibly()
    try {
      f
    } finally {
      lock.unlock()
    }
  }

  /**
    * 尝试读锁定
    *
    * @param f 锁定后，操作的函数
    * @tparam T 操作函数返回的类型
    * @return 函数返回值
    */
  @inline final def readLock[T](f: => T): T = {
    val lock = locker.readLock()
    // Readers share this lock, and the thread holding the write lock may also take it.
    lock.lockInterruptibly()
    try {
      f
    } finally {
      lock.unlock()
    }
  }
}
