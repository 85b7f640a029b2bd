/*
 * Checks that HOST equals this machine's local host address.
 */
package persimmon.nets

import java.net.InetAddress

import org.junit.Assert._
import org.junit.Test

class NetsTest {
  @Test def hostIsThisMachinesAddress(): Unit = {
    assertEquals(InetAddress.getLocalHost.getHostAddress, HOST)
  }
}
