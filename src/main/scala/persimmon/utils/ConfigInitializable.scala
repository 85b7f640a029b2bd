/*
 * Lets a component configure itself from a Typesafe Config through initialize.
 */
package persimmon.utils

trait ConfigInitializable {
  protected type Config = com.typesafe.config.Config

  def initialize(config: Config): Unit
}
