package com.typesafe.config.impl

import com.typesafe.config.ConfigValue

import scala.concurrent.duration._

/**
 * Reaches the config library's own duration parser, which is visible only inside its package.
 */
object PersimmonConfigUtils {
  // "10s" or "1 hour"; a bad string throws ConfigException.BadValue
  def parseDuration(configValue: ConfigValue): FiniteDuration =
    SimpleConfig.parseDuration(configValue.unwrapped.toString, configValue.origin, "duration").nanos
}
