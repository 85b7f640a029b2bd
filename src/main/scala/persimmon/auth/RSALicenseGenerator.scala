/*
 * Builds license numbers from an id, a six-byte MAC and an expiry time: keyPair picks an exponent
 * coprime to the totient and its modular inverse, serialize packs the inputs into a fixed byte
 * layout, and license raises that block to the key modulo pq; main gathers the inputs from the
 * console.
 */
package persimmon.auth

import java.net._
import java.security.SecureRandom

import scala.concurrent.duration.Duration
import scala.io.StdIn
import scala.math.BigInt
import scala.util.Random

/**
 * 提供基于RSA加密算法的授权码生成
 */
object RSALicenseGenerator {

    /**
     * 生成密钥对：公钥和私钥
     * @param pq pq 素数p、素数q的乘积
     * @param totient 与素数p、素数q的乘积对应的欧拉函数值
     * @param keyBitLength 秘钥长度（单位：比特位）
     */
    def keyPair(pq: BigInt, totient: BigInt, keyBitLength: Int): (BigInt, BigInt) = {
        val random = new Random(new SecureRandom)
        var bi = BigInt(0)
        // Starting at zero forces at least one draw, since gcd(0, totient) is the totient itself;
        // capping bits below totient's length keeps the exponent under it, and gcd 1 guarantees
        // modInverse succeeds.
        while (bi.gcd(totient) != 1) {
            bi = BigInt(math.min(keyBitLength, totient.bitLength - 1), random)
        }
        (bi, bi modInverse totient)/*返回公钥，私钥*/
    }

    /**
     * 生成授权序列码
     * @param id 授权目标编号（64位整数）
     * @param bitLength 授权码长度（单位：比特位）
     * @param key 秘钥
     * @param pq 素数p、素数q的乘积
     * @param mac 授权设备MAC地址
     * @param duration 授权时长
     * @return 授权序列码
     */
    def license(id: Long, bitLength: Int, key: BigInt, pq: BigInt, mac: Array[Byte] = NetworkInterface.getByInetAddress(InetAddress.getLocalHost).getHardwareAddress, duration: Duration = Duration.Inf): BigInt = {
        // Bits become bytes here, so 512 gives a 64-byte block; serialize writes up to index 25,
        // so bitLength must be at least 208.
        val bytes = serialize(id, mac, duration, bitLength >> 3)
        val source = BigInt(bytes).toByteArray
        BigInt(bytes) modPow (key, pq)
    }

    /**
     * 将Int64标识编号、Mac地址、过期时间按照指定的格式序列化为字节数组
     * @param id 授权目标编号
     * @param mac Mac地址
     * @param duration 过期时间
     * @param length 字节数组长度
     * @return 序列化后的字节数组
     */
    @inline
    private def serialize(id: Long, mac: Array[Byte], duration: Duration, length: Int): Array[Byte] = {
        // Expiry is an absolute epoch-millisecond time; an infinite duration becomes
        // Long.MaxValue.
        val expired = if (duration.isFinite()) System.currentTimeMillis() + duration.toMillis else Long.MaxValue
        val bytes = new Array[Byte](length)
        // The marker bytes 0x55, 0x33, 0x0f and 0xff frame the fields, and the leading 0x55 keeps
        // the sign bit clear so BigInt(bytes) is positive.
        bytes(0) = 0x55.asInstanceOf[Byte]
        (0 until 8).foreach(i => bytes(i + 1) = (id >>> (i << 3)).asInstanceOf[Byte])
        // The MAC array needs at least six bytes.
        bytes(9) = 0x33.asInstanceOf[Byte]
        (0 until 6).foreach(i => bytes(i + 10) = mac(i))
        bytes(16) = 0x0f.asInstanceOf[Byte]
        (0 until 8).foreach(i => bytes(i + 17) = (expired >>> (i << 3)).asInstanceOf[Byte])
        bytes(25) = 0xff.asInstanceOf[Byte]
        bytes
    }

    /* 交互式生成授权码的命令行入口 */
    def main(args: Array[String]): Unit = {
        var mac = NetworkInterface.getByInetAddress(InetAddress.getLocalHost).getHardwareAddress
        println(s"本机的MAC地址为：${mac.mkString(",")}")
        val id = StdIn.readLine("请输入授权目标编号").toLong
        val macString = StdIn.readLine("请输入MAC地址")
        // The MAC is typed as comma-separated signed decimals, matching what was printed above.
        if (!macString.isEmpty) mac = macString.split(',').map(_.toByte)
        val key = StdIn.readLine("请输入私钥")
        val pq = StdIn.readLine("请输入素数P、素数Q的乘积")
        // A negative day count means no expiry.
        val days = StdIn.readLine("请输入授权天数").toInt
        import scala.concurrent.duration._
        println(license(id, 512, BigInt(key), BigInt(pq), mac, if (days < 0) Duration.Inf else days.days))
    }

}
