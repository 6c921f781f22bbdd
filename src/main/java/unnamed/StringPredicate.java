/*
 * Predicate that casts its input to String and passes it to a helper on the sanitizer builder.
 * Composition with and, or and negate is delegated to shared default helpers.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class StringPredicate implements Predicate {
    @Override
    public Predicate and(Predicate predicate) {
        return PredicateDefaults.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateDefaults.negate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateDefaults.or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // Non-String input fails the cast with ClassCastException, and null is passed on as null.
        return IntentSanitizer.Builder.p((String) obj);
    }
}
