/*
 * Closed range over Comparable values: contains accepts a value that compares at least equal to
 * start and at most equal to end, and isEmpty holds when start compares above end.
 */
package unnamed;

public interface ClosedRange {
    Comparable getEndInclusive();

    Comparable getStart();

    abstract class DefaultImpls {
        public static boolean contains(ClosedRange closedRange, Comparable value) {
            return value.compareTo(closedRange.getStart()) >= 0 && value.compareTo(closedRange.getEndInclusive()) <= 0;
        }

        public static boolean isEmpty(ClosedRange closedRange) {
            return closedRange.getStart().compareTo(closedRange.getEndInclusive()) > 0;
        }
    }
}
