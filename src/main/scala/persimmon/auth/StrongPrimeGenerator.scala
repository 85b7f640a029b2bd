package persimmon.auth

import java.security.SecureRandom

import scala.collection.mutable

/**
 * RSA强素数生成器
 */
object StrongPrimeGenerator {

    /* 小素数列表 */
    private val smallPrimes = Array(
        2,3,5,7,11,13,17,19,23,29,31,37,41,43,47,53,59,61,67,71,73,79,83,89,97
    )

    /**
     * 生成 RSA 强素数 P
     * @param minBits 素数最小位长度
     * @param iterationCount 安全系数，重复次数
     * @return 强素数 P
     */
    def strongPrime(minBits: Int, iterationCount: Int): BigInt = {
        // Here q1 ≡ 1 mod q2, and the result p ≡ 1 mod q1 and p ≡ -1 mod q3, so p-1 and p+1 both
        // carry large prime factors.
        val q2 = prime(minBits, iterationCount)
        val q1 = new StepSieve(q2 + 1, q2, minBits << 3, iterationCount).findPrime
        val q3 = prime(minBits, iterationCount)
        new StepSieve((q3.modInverse(q1) * q3 << 1) - 1, q1 * q3, minBits << 4, iterationCount).findPrime
    }

    /**
     * 生成随机素数
     * @param minBits 素数最小位长度
     * @param iterationCount 安全系数，重复次数
     * @return 生成的随机素数
     */
    def prime(minBits: Int, iterationCount: Int) = BigInt(minBits, iterationCount, new scala.util.Random(new SecureRandom))

    /**
     * 生成随机数
     * @param maxBits 随机数最大位长度
     * @return 生成的随机数
     */
    @inline
    private def randomBig(maxBits: Int) = BigInt(maxBits, new scala.util.Random(new SecureRandom))

    /**
     * 筛选素数
     * @param base 起始值
     * @param step 步长
     * @param length 每轮筛选的候选数个数
     * @param iterationCount 安全系数，重复次数
     */
    private class StepSieve(base: BigInt, step: BigInt, length: Int, iterationCount: Int) {

        private val sieve = new mutable.BitSet(length)

        smallPrimes.foreach(prime => {
            // (base + step * offset) % prime == 0
            val modBase = (base % prime).toInt
            val stepBase = (step % prime).toInt
            // Adds step mod prime until base + step*offset divides evenly. With base 10, step 3
            // and prime 7, this stops at offset 6 (28), and every 7th offset after it also
            // divides.
            var offset = 0; var remain = modBase
            while (remain != 0) {
                offset += 1
                remain += stepBase
                if (remain >= prime) remain -= prime
            }
            for (elem <- offset.until(length, prime)) {
                sieve += elem
            }
        })

        def apply(): scala.collection.immutable.IndexedSeq[Int] = {
            (0 until length).filterNot(elem => sieve.contains(elem))
        }

        def next: StepSieve = {
            // Starts exactly where this window ends, so no candidate is skipped or repeated.
            new StepSieve(base + step * length, step, length, iterationCount)
        }

        def findPrime: BigInt = {
            // The next window is only built when no candidate here passes.
            apply().map(elem => base + step * elem).find(_.isProbablePrime(iterationCount)).getOrElse(next.findPrime)
        }

    }

}
