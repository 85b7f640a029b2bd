/*
 * Runs registered callbacks on a shared java.util.Timer that fires every configured period, or
 * every second if the config lookup fails. Each task's interval is counted in whole periods and
 * kept in a TimerHeap; the timer starts when the first task arrives and is cancelled once the heap
 * empties.
 */
package persimmon.concurrents

import java.util.concurrent.atomic._
import java.util.{TimerTask, Timer}

import persimmon.utils._

import scala.concurrent.duration._
import scala.util.Try

object IntervalScheduler extends Lockable {
  class IntervalTask(
    val id:    Long,
    val step:  Long,
    val value: () => Unit
  ) {
    var key:   Long = 0

    var index: Int = 0
  }

  private val period = Try(ConfigUtils.getConfig[FiniteDuration](ConfigUtils.config, getClass, "period")).getOrElse(1.second)
  private val periodMillis = period.toMillis.toInt
  private val currentId = new AtomicLong()
  private val tasks = new TimerHeap[Long, () => Unit, IntervalTask]
  private var timer: Timer = null

  def registerTask(period: FiniteDuration, task: () => Unit): Long = {
    val id = currentId.getAndIncrement()
    // The period is rounded up to whole ticks: 2500 ms with a 1000 ms tick gives (2500 + 999) /
    // 1000 = 3; true means this is now the only task.
    if (tasks += new IntervalTask(id, (period.toMillis + periodMillis - 1) / periodMillis, task))
      start()
    id
  }

  def unregisterTask(id: Long): Unit = {
    if (tasks -= id)
      stop()
  }

  private def start(): Unit = lock {
    if (timer != null)
      return
    timer = new Timer()
    timer.schedule(new TimerTask {
      override def run(): Unit = synchronized {
        // Each callback's exception is swallowed, so one failing task neither skips the rest nor
        // kills the timer thread.
        tasks().foreach { case (id, task) => Try(task()) }
      }
    }, 0, periodMillis)
  }

  private def stop() = lock {
    if (timer != null) {
      timer.cancel()
      timer = null
    }
  }
}
