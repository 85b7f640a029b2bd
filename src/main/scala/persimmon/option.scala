package persimmon

import persimmon.utils._
import persimmon.utils.LogLevel.LogLevel

import scala.util.Try

/**
 * Read by the parameter macros while they expand: persimmon.option.log-level, min-level and
 * log-tags (a map from tag to level name).
 */
object option {
  val logLevel: LogLevel = Try(LogLevel.withName(ConfigUtils.getConfig[String](ConfigUtils.config, getClass, "logLevel"))).getOrElse(LogLevel.TRACE)

  val minLevel: LogLevel = Try(LogLevel.withName(ConfigUtils.getConfig[String](ConfigUtils.config, getClass, "minLevel"))).getOrElse(LogLevel.TRACE)

  val logTags: Map[String, LogLevel] = Try(ConfigUtils.getConfig[Map[String, String]](ConfigUtils.config, getClass, "logTags").map {
    case (tag, level) => tag -> LogLevel.withName(level)
  }).getOrElse(Map.empty)
}
