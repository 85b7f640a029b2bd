/*
 * Mixin that requires implementers to supply an slf4j Logger, visible only to subclasses.
 */
package persimmon
package utils

import org.slf4j.Logger

trait Loggable {

  protected def logger: Logger

}
