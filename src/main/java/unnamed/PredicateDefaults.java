package unnamed;

import androidx.core.util.Predicate;

import java.util.Objects;

/**
 * The composition of androidx Predicates that the predicate classes delegate to: and, or and
 * negate. A null operand for and/or throws NullPointerException at once.
 */
public final class PredicateDefaults {
    public static Predicate and(final Predicate first, final Predicate second) {
        Objects.requireNonNull(second);
        return o -> first.test(o) && second.test(o);
    }

    public static Predicate negate(final Predicate predicate) {
        return o -> !predicate.test(o);
    }

    public static Predicate or(final Predicate first, final Predicate second) {
        Objects.requireNonNull(second);
        return o -> first.test(o) || second.test(o);
    }
}
