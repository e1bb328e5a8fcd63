/*
 * Wraps a single content id in a mutable holder. The mask constructor turns the id into 0 when the
 * mask has the value 1 set, and the setter can replace it later.
 */
package entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * An ExceededLimitContent row: a content whose send limit the server reports as reached.
 */
public final class ExceededLimitContent {
    private long exceededLimitContentId;

    public ExceededLimitContent(long exceededLimitContentId) {
        this.exceededLimitContentId = exceededLimitContentId;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public ExceededLimitContent(long exceededLimitContentId, int mask, DefaultConstructorMarker marker) {
        // With mask 1 the passed id is ignored and the stored id is 0.
        this((mask & 1) != 0 ? 0L : exceededLimitContentId);
    }

    public final long getExceededLimitContentId() {
        return exceededLimitContentId;
    }

    public final void setExceededLimitContentId(long value) {
        this.exceededLimitContentId = value;
    }
}
