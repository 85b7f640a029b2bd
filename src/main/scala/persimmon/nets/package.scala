/*
 * Package object holding a lazily resolved local host address.
 */
package persimmon

import java.net.InetAddress

package object nets {

  lazy val HOST: String = InetAddress.getLocalHost.getHostAddress
}
