package random;

import kotlin.random.Random;

/**
 * Stand-in: Kotlin stdlib's internal AbstractPlatformRandom (not public in the stdlib): a
 * kotlin.random.Random that draws its bits from the java.util.Random given by create().
 */
public abstract class AbstractJavaRandom extends Random {
    public abstract java.util.Random create();

    @Override
    public int nextBits(int bitCount) {
        return (create().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
