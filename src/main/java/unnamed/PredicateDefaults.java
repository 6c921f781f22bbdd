package unnamed;

import androidx.core.util.Predicate;

/** The composition of androidx Predicates that the predicate classes delegate to: and, or and negate. */
public final class PredicateDefaults {
    public static Predicate and(final Predicate first, final Predicate second) {
        return o -> first.test(o) && second.test(o);
    }

    public static Predicate negate(final Predicate predicate) {
        return o -> !predicate.test(o);
    }

    public static Predicate or(final Predicate first, final Predicate second) {
        return o -> first.test(o) || second.test(o);
    }
}
