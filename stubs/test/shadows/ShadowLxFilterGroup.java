package shadows;

import com.briviLio.lxFilter.lxFilterGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native half of com.briviLio.lxFilter.lxFilterGroup (in liblxEglView, not in
 * the tree), as a Robolectric shadow: a group is a filter handle holding the handles of its filters.
 */
@Implements(lxFilterGroup.class)
public class ShadowLxFilterGroup extends ShadowLxFilter {
    private final List<Long> members = new ArrayList<>();

    @Implementation
    protected long ntvCreateGroup() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected void ntvAddFilter(long group, long filter) {
        if (group != 0) members.add(filter);
    }
}
