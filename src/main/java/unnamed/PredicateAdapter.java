package unnamed;

import android.content.ClipData;

import androidx.core.util.Predicate;

/**
 * Adapts a java.util.function.Predicate to the androidx Predicate. The composition methods
 * delegate to PredicateDefaults (core 1.5's Predicate declares only test).
 */
public final class PredicateAdapter implements Predicate {
    public final java.util.function.Predicate delegate;

    public PredicateAdapter(java.util.function.Predicate delegate) {
        this.delegate = delegate;
    }

    public Predicate and(Predicate predicate) {
        return PredicateDefaults.and(this, predicate);
    }

    public Predicate negate() {
        return PredicateDefaults.negate(this);
    }

    public Predicate or(Predicate predicate) {
        return PredicateDefaults.or(this, predicate);
    }

    @Override
    public final boolean test(Object o) {
        // Casts the argument to ClipData.Item, so any other non-null type throws
        // ClassCastException.
        return delegate.test((ClipData.Item) o);
    }
}
