package persimmon.concurrents

import java.util.concurrent.locks.{Condition, ReentrantLock}

/**
  * 可加锁
  */
trait Lockable {
  /** 可重入锁 */
  private val locker = new ReentrantLock()

  /**
    * 创建新的条件
    *
    * @return 条件
    */
  @inline protected final def newCondition: Condition = locker.newCondition()

  /**
    * 锁定
    *
    * @param f 锁定后，进行其他操作的函数
    * @tparam T 函数返回类型
    * @return 函数返回值
    */
  @inline final def lock[T](f: => T): T = {
    // lockInterruptibly lets an interrupted waiter throw InterruptedException before f runs,
    // without ever holding the lock.
    locker.lockInterruptibly()
    try {
      f
    } finally {
      locker.unlock()
    }
  }
}
