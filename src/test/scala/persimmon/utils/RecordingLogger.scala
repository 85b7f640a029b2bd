/*
 * Gives tests an slf4j Logger built as a dynamic proxy that appends each method call to calls.
 */
package persimmon.utils

import java.lang.reflect.{InvocationHandler, Method, Proxy}

import org.slf4j.Logger

import scala.collection.mutable.ArrayBuffer

// A Logger that records each call as "level:message"
class RecordingLogger {
  val calls = ArrayBuffer[String]()

  val logger: Logger = Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[Logger]), new InvocationHandler {
    override def invoke(proxy: Any, method: Method, args: Array[AnyRef]): AnyRef = {
      // args is null for methods without parameters, hence the Option; every call returns null.
      calls += method.getName + ":" + Option(args).map(_.mkString(",")).getOrElse("")
      null
    }
  }).asInstanceOf[Logger]
}
