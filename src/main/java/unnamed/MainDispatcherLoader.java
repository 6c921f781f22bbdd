/*
 * Loads the main dispatcher once, during class initialization. Every DispatcherFactory registered
 * through ServiceLoader is collected into a list, and the factory with the highest load priority
 * is asked to create the dispatcher. The creation helper receives the whole list as well. A
 * missing-dispatcher placeholder is used when no factory exists, when creation yields null, or
 * when loading throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public final class MainDispatcherLoader {
    public static final MainDispatcherLoader instance = new MainDispatcherLoader();
    public static final MainDispatcher mainDispatcher;

    static {
        // The property is read for its side effect only; the value is not kept.
        SystemProps.getBoolean("kotlinx.coroutines.fast.service.loader", true);
        // The dispatcher is chosen once here and shared through the static field.
        mainDispatcher = instance.loadMainDispatcher();
    }

    public final MainDispatcher loadMainDispatcher() {
        try {
            // The factories are collected into a list, so the list can be scanned for priority and
            // then passed to the creation helper.
            List list = SequenceUtils.toList(IteratorUtils.asSequence(ServiceLoader.load(DispatcherFactory.class, DispatcherFactory.class.getClassLoader()).iterator()));
            Iterator it = list.iterator();
            Object next;
            if (!it.hasNext()) {
                next = null;
            } else {
                next = it.next();
                if (it.hasNext()) {
                    int priority = ((DispatcherFactory) next).getLoadPriority();
                    do {
                        Object candidate = it.next();
                        int candidatePriority = ((DispatcherFactory) candidate).getLoadPriority();
                        // A strict comparison keeps the earliest factory on ties: with priorities
                        // 1, 3, 3 the second factory wins.
                        if (priority < candidatePriority) {
                            next = candidate;
                            priority = candidatePriority;
                        }
                    } while (it.hasNext());
                }
            }
            DispatcherFactory dispatcherFactory = (DispatcherFactory) next;
            MainDispatcher dispatcher = dispatcherFactory != null ? DispatcherResult.tryCreateDispatcher(dispatcherFactory, list) : null;
            return dispatcher == null ? DispatcherResult.createMissingDispatcher(null, null, 3, null) : dispatcher;
        } catch (Throwable th) {
            // Any failure while loading or choosing also yields a placeholder, and the thrown
            // cause is passed to it.
            return DispatcherResult.createMissingDispatcher(th, null, 2, null);
        }
    }
}
