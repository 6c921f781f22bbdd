/*
 * Wraps the String check IntentSanitizer.Builder.p as an androidx Predicate; the combinators build
 * composites through PredicateHelpers.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class SafeStringPredicate implements Predicate {
   @Override
   public final boolean test(Object value) {
      // A non-String argument throws ClassCastException; a null passes the cast unchanged.
      return IntentSanitizer.Builder.p((String) value);
   }

   @Override
   public Predicate and(Predicate other) {
      return PredicateHelpers.and(this, other);
   }

   @Override
   public Predicate negate() {
      return PredicateHelpers.negate(this);
   }

   @Override
   public Predicate or(Predicate other) {
      return PredicateHelpers.or(this, other);
   }
}
