package app.random;

import random.AbstractJavaRandom;
import kotlin.jvm.internal.Intrinsics;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomProvider extends AbstractJavaRandom {
    @Override
    public Random create() {
        // The generator belongs to the calling thread and should not be handed to other threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current(...)");
        return current;
    }
}
