package persimmon.collections

import persimmon.concurrents.AsyncValue

/**
 * 安全、非阻塞的集合，用于装载随时被更新的异步数据
 *
 * persist为false时，结果写入或失败之后对应的key会被立即从集合中删除
 */
class AsyncResultMap[Tkey, Tvalue](persist: Boolean) {
  private val results: scala.collection.concurrent.Map[Tkey, AsyncValue[Tvalue]] = threadsafe[Tkey, AsyncValue[Tvalue]]

  def async(key: Tkey): AsyncValue[Tvalue] = { val created = new AsyncValue[Tvalue]; results.putIfAbsent(key, created).getOrElse(created) }

  def async(key: Tkey, f: => Tvalue): AsyncValue[Tvalue] = {
    val created = new AsyncValue[Tvalue]
    // putIfAbsent is atomic, so f is evaluated just by the one call whose entry went in; an
    // existing entry is returned unchanged.
    val result = results.putIfAbsent(key, created).getOrElse(created)
    if (result eq created) {
      created.update(f)
    }
    result
  }

  def apply(key: Tkey): Tvalue = async(key)()

  def apply(key: Tkey, f: => Tvalue): Tvalue = async(key, f)()

  def update(key: Tkey, value: Tvalue) {
    if (persist) {
      async(key).update(value)
    } else {
      // Completes only an entry someone already requested, then drops it, so a later async for the
      // key gets a fresh value.
      results.get(key).foreach(_.update(value))
      results -= key
    }
  }

  def fail(key: Tkey) {
    if (persist) {
      async(key).fail
    } else {
      results.get(key).foreach(_.fail)
      results -= key
    }
  }
}
