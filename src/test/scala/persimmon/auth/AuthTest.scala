/*
 * Checks the RSA licence tooling from both ends. StrongPrimeGenerator supplies two strong primes,
 * and RSALicenseGenerator derives a key pair from their product and their totient. Each licence
 * code is checked by raising it to the public key modulo pq and comparing the result with the byte
 * layout that serialized rebuilds. The last test runs RSALicenseGenerator's main in a child JVM,
 * answers its prompts through stdin and checks what it prints.
 */
package persimmon.auth

import java.io.File
import java.net.{Inet4Address, InetAddress, NetworkInterface}
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._
import scala.concurrent.duration._

class AuthTest {
  /**
   * JUnit makes a new instance for each test method, so every test generates these two primes and
   * the key pair again.
   */
  private val p = StrongPrimeGenerator.strongPrime(160, 20)
  private val q = StrongPrimeGenerator.strongPrime(160, 20)
  private val pq = p * q
  /**
   * The arguments are the modulus, Euler's totient (p-1)(q-1) and 512. keyPairKeysAreInverse
   * checks that the two keys multiply to 1 modulo that totient.
   */
  private val (publicKey, privateKey) = RSALicenseGenerator.keyPair(pq, (p - 1) * (q - 1), 512)

  // 0x55, id little-endian, 0x33, MAC, 0x0f, expiry little-endian, 0xff, zeros up to 64 bytes
  private def serialized(id: Long, mac: Array[Byte], expiry: Long): BigInt = {
    // Byte i holds bits 8i to 8i+7 of x, so 0x0102 gives 2, 1 and then six zeros.
    def le(x: Long) = (0 until 8).map(i => (x >>> (i * 8)).toByte)
    // With a six-byte MAC the marked fields take 1+8+1+6+1+8+1 = 26 bytes, and the 38 zeros bring
    // the total to 64. BigInt reads the array as a signed big-endian number, the same form that
    // the decrypted code's toByteArray gives.
    BigInt(((0x55.toByte +: le(id)) ++ (0x33.toByte +: mac) ++ (0x0f.toByte +: le(expiry)) ++ Seq(0xff.toByte) ++ Seq.fill(38)(0.toByte)).toArray)
  }

  @Test def primesAreProbablePrimesOfTheAskedSize(): Unit = {
    val small = StrongPrimeGenerator.prime(64, 20)
    assertEquals(64, small.bitLength)
    assertTrue(small.isProbablePrime(20))
    assertTrue(p.isProbablePrime(20) && p.bitLength >= 160)
    assertTrue(pq.bitLength > 512)
  }

  @Test def keyPairKeysAreInverse(): Unit = {
    assertEquals(BigInt(1), publicKey * privateKey mod ((p - 1) * (q - 1)))
  }

  @Test def licenceTurnsBackIntoIdMacAndExpiry(): Unit = {
    val mac = Array[Byte](1, 2, 3, 4, 5, -6)
    val before = System.currentTimeMillis()
    val code = RSALicenseGenerator.license(7, 512, privateKey, pq, mac, 1.day)
    val bytes = code.modPow(publicKey, pq).toByteArray
    // Expiry starts at offset 17: one leading byte, eight id bytes, one byte, six MAC bytes and
    // one byte. Each byte is masked with 0xff so that a negative byte doesn't sign-extend before
    // the shift.
    val expiry = (0 until 8).map(i => (bytes(17 + i) & 0xffL) << (i * 8)).sum
    // The expiry must equal one day (86400000 ms) added to some instant between the start of the
    // call and now.
    assertTrue(expiry >= before + 86400000L && expiry <= System.currentTimeMillis() + 86400000L)
    assertEquals(serialized(7, mac, expiry), BigInt(bytes))
  }

  @Test def mainPrintsThisMachinesMacAndTheLicenceCode(): Unit = {
    // Takes the first interface that has both a hardware address and an IPv4 address; on a machine
    // with none, .get throws.
    val interface = NetworkInterface.getNetworkInterfaces.asScala.find { n =>
      n.getHardwareAddress != null && n.getInetAddresses.asScala.exists(_.isInstanceOf[Inet4Address])
    }.get
    val address = interface.getInetAddresses.asScala.collectFirst { case a: Inet4Address => a.getHostAddress }.get
    val hosts = File.createTempFile("hosts", "")
    // The hosts file maps this machine's name to that IPv4 address, so the child JVM started with
    // jdk.net.hosts.file resolves the local host to the chosen interface.
    Files.write(hosts.toPath, s"$address ${InetAddress.getLocalHost.getHostName}\n".getBytes)
    val process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + hosts,
      "-cp", System.getProperty("java.class.path"), "persimmon.auth.RSALicenseGenerator").redirectErrorStream(true).start()
    // Answers in prompt order: id 9, the MAC bytes, the private key, the modulus and -1. The
    // expected code below carries Long.MaxValue as its expiry where -1 was given.
    process.getOutputStream.write(s"9\n1,2,3,4,5,6\n$privateKey\n$pq\n-1\n".getBytes)
    process.getOutputStream.close()
    val lines = scala.io.Source.fromInputStream(process.getInputStream, "UTF-8").getLines().toList
    // waitFor comes after the output has been read to its end, so the child can't stall on a full
    // pipe.
    assertEquals(0, process.waitFor())
    assertEquals("本机的MAC地址为：" + interface.getHardwareAddress.mkString(","), lines.head)
    val code = BigInt("""\d+$""".r.findFirstIn(lines.last).get)
    assertEquals(serialized(9, Array[Byte](1, 2, 3, 4, 5, 6), Long.MaxValue), code.modPow(publicKey, pq))
  }
}
