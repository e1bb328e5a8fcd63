/*
 * Draws 2000 values from each method and checks that every one stays inside its half-open range.
 */
package app.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RandomProviderTest {
    @Test
    public void drawsEveryValueOfARangeAndNothingOutside() {
        RandomProvider random = new RandomProvider();
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 2000; i++) {
            int value = random.nextInt(3, 9);
            assertTrue(value >= 3 && value < 9);
            seen.add(value);
            double fraction = random.nextDouble();
            assertTrue(fraction >= 0.0 && fraction < 1.0);
        }
        // nextInt(3, 9) excludes 9, so six values, 3 through 8, must all have turned up.
        assertEquals(6, seen.size());
    }
}
