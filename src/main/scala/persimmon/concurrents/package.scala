/*
 * Adds call syntax to Java locks: lock(f), lock.read(f) and lock.write(f) each take the lock
 * interruptibly, run f, and release it in finally even if f throws.
 */
package persimmon

import java.util.concurrent.locks._

package object concurrents {
  implicit class ReentrantPersimmonOps(val lock: ReentrantLock) extends AnyVal {
    @inline def apply[T](f: => T): T = {
      // If the thread is interrupted while waiting, InterruptedException is thrown before f runs,
      // so no unlock happens.
      lock.lockInterruptibly()
      try {
        f
      } finally {
        lock.unlock()
      }
    }
  }

  implicit class ReentrantReadWriteLockOps(val lock: ReentrantReadWriteLock) extends AnyVal {
    @inline def read[T](f: => T): T = {
      val mlock = lock.readLock()
      mlock.lockInterruptibly()
      try {
        f
      } finally {
        mlock.unlock()
      }
    }

    @inline def write[T](f: => T): T = {
      val mlock = lock.writeLock()
      mlock.lockInterruptibly()
      try {
        f
      } finally {
        mlock.unlock()
      }
    }
  }

}
