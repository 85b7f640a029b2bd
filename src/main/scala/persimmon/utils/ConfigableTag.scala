package persimmon.utils

import com.typesafe.config.ConfigValue

import scala.annotation.implicitNotFound

/** typeclass converting from [[com.typesafe.config.ConfigValue]] to T
 */
@implicitNotFound("No ConfigableTag found for type ${T}")
trait ConfigableTag[T] {
  /**
   * Instances are found implicitly; a missing one fails compilation with the message above.
   */
  def apply(configValue: ConfigValue): T
}
