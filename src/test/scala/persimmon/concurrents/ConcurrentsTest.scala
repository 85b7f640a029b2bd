/*
 * Exercises the concurrency helpers with real threads and sleeps. The thread helper starts a body
 * on a new thread and returns it, so a test can join it to wait for the body or to bound its
 * waiting. The shared IntervalScheduler is cleared of its tasks inside the same test, while
 * TimerHeap is driven tick by tick with no clock at all. Time bounds are kept wide, because they
 * depend on how threads are scheduled.
 */
package persimmon.concurrents

import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.{ReentrantLock, ReentrantReadWriteLock}

import org.junit.Assert._
import org.junit.Test
import persimmon.concurrents.IntervalScheduler.IntervalTask

import scala.collection.mutable.ArrayBuffer
import scala.concurrent.duration._

class ConcurrentsTest {
  private def thread(f: => Unit): Thread = { val t = new Thread(new Runnable { def run(): Unit = f }); t.start(); t }

  @Test def asyncValueWaitsRunsHooksOnceAndTimesOut(): Unit = {
    val value = new AsyncValue[Int]
    val hooked = ArrayBuffer[Int]()
    value.addHook(hooked += _)
    val updater = thread { Thread.sleep(50); value.update(1) }
    // Blocks until the updater sets 1 after about 50 ms.
    assertEquals(1, value())
    updater.join()
    // update on a value that is already set returns false.
    assertFalse(value.update(2))
    value.addHook(hooked += _)
    assertEquals(List(1, 2), hooked.toList)
    // No one sets this value, so the waiting apply ends in TimeoutException.
    try { new AsyncValue[Int].apply(10L); fail() } catch { case _: TimeoutException => }
  }

  @Test def failWakesATimedWaiterEarly(): Unit = {
    val value = new AsyncValue[Int]
    var failed = false
    val start = System.currentTimeMillis()
    val waiter = thread { try value(20000L) catch { case _: TimeoutException => failed = true } }
    // fail is called over and over until the waiter exits, because one call could come before the
    // waiter starts waiting; the waiter must then leave through TimeoutException long before its
    // 20000 wait ends.
    while (waiter.isAlive) { value.fail; waiter.join(20) }
    assertTrue(failed)
    assertTrue(System.currentTimeMillis() - start < 10000)
  }

  @Test def blockingLockBlocksUntilAvailable(): Unit = {
    val lock = new BlockingLock
    val passed = new AtomicInteger
    val waiter = thread { lock.blockUntilAvailable; passed.incrementAndGet() }
    // After 50 ms the waiter must still be blocked.
    waiter.join(50)
    assertEquals(0, passed.get)
    lock.setAvailable
    waiter.join()
    assertEquals(1, passed.get)
  }

  @Test def intervalSchedulerRunsTasksByTheirPeriodInTicks(): Unit = {
    val (fast, slow) = (new AtomicInteger, new AtomicInteger)
    val fastId = IntervalScheduler.registerTask(20.millis, () => fast.incrementAndGet())
    val slowId = IntervalScheduler.registerTask(40.millis, () => slow.incrementAndGet())
    Thread.sleep(600)
    IntervalScheduler.unregisterTask(fastId)
    IntervalScheduler.unregisterTask(slowId)
    val (f, s) = (fast.get, slow.get)
    // The 20 ms task should run about twice as often as the 40 ms one; the slack of 2 allows for
    // runs that were in flight at start and stop.
    assertTrue(s"$f $s", s >= 3 && math.abs(f - 2 * s) <= 2)
    Thread.sleep(100)
    // No run may happen once both tasks are unregistered.
    assertEquals(f, fast.get)
  }

  // Runs the heap tick by tick and gives the first tick at which each id fired
  private def firstTicks(heap: TimerHeap[Long, () => Unit, IntervalTask], ticks: Int): Map[Long, Int] =
    (1 to ticks).flatMap(tick => heap().map(_._1 -> tick)).reverse.toMap

  private def heapOf(keys: Long*) = {
    val heap = new TimerHeap[Long, () => Unit, IntervalTask]
    // Each task's id is its position in keys; in these checks a task with key k first fires at
    // tick k+1, so key 10 fires at tick 11.
    keys.zipWithIndex.foreach { case (key, id) => val task = new IntervalTask(id, 100, () => ()); task.key = key; heap += task }
    heap
  }

  @Test def timerHeapKeepsOrderAfterRemoval(): Unit = {
    val heap = heapOf(1, 10, 2, 11, 12, 3)
    // Removing id 3 (key 11) from the middle must keep the others in due order, and id 3 never
    // fires.
    heap -= 3
    assertEquals(Map(0L -> 2, 2L -> 3, 5L -> 4, 1L -> 11, 4L -> 13), firstTicks(heap, 13))
  }

  @Test def timerHeapIgnoresASecondRemovalOfTheSameId(): Unit = {
    val heap = heapOf(0, 1, 2, 3)
    // A repeated removal of the same id changes nothing, so only ids 0 and 2 remain.
    heap -= 3; heap -= 3; heap -= 1; heap -= 1
    assertEquals(Set(0L, 2L), firstTicks(heap, 4).keySet)
  }

  @Test def locksRunTheBodyAndRelease(): Unit = {
    object counter extends Lockable { var n = 0 }
    // The lock must be released even when the body throws, or the thread below would block
    // forever.
    try counter.lock { throw new IllegalStateException } catch { case _: IllegalStateException => }
    thread(counter.lock(counter.n += 1)).join()
    assertEquals(1, counter.n)
    object shared extends ReadWriteLockable
    assertEquals(2, shared.writeLock(shared.readLock(2)))
    val lock = new ReentrantLock
    // The extension holds the lock while the body runs and releases it afterwards.
    assertTrue(lock(lock.isHeldByCurrentThread))
    assertFalse(lock.isHeldByCurrentThread)
    val rw = new ReentrantReadWriteLock
    assertEquals(1, rw.read(rw.getReadHoldCount))
    assertTrue(rw.write(rw.isWriteLockedByCurrentThread))
  }

  @Test def refreshableLoadsLazilyAndOnRefresh(): Unit = {
    object loads extends Refreshable[Integer] { var count = 0; def getValue: Integer = { count += 1; count } }
    // The first access loads and caches the value; refresh makes the next access load it again.
    assertEquals(1, loads.value.intValue)
    assertEquals(1, loads.value.intValue)
    loads.refresh
    assertEquals(2, loads.value.intValue)
  }
}
