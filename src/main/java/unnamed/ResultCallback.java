/*
 * Fetch-and-deliver callback over a Host and a List; EMPTY fetches an empty list and ignores any
 * result it is given.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public interface ResultCallback {
    ResultCallback EMPTY = new ResultCallback() {
        @Override
        public void onResult(Host host, List list) {
        }

        @Override
        public List fetchResult(Host host) {
            return Collections.emptyList();
        }
    };

    List fetchResult(Host host);

    void onResult(Host host, List list);
}
