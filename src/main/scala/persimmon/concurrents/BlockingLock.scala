/*
 * A gate threads wait on: blockUntilAvailable waits while it is closed, setAvailable opens it and
 * wakes all waiters, and setUnavailable closes it again.
 */
package persimmon.concurrents

class BlockingLock {
  private var available: Boolean = false

  def blockUntilAvailable: Unit = synchronized {
    while (!available) {
      this.wait()
    }
  }

  def setAvailable: Unit = synchronized {
    available = true
    this.notifyAll()
  }

  def setUnavailable: Unit = synchronized {
    available = false
  }
}
