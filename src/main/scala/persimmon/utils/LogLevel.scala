/*
 * Five log severities, ordered by declaration from TRACE up to ERROR.
 */
package persimmon
package utils

object LogLevel extends Enumeration {
  type LogLevel = Value
  val TRACE, DEBUG, INFO, WARN, ERROR = Value
}
