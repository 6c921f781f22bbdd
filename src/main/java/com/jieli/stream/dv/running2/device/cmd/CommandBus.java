/*
 * Broadcasts each CmdInfo to every registered observer through one process-wide instance reached
 * by getInstance. Register, unregister, clear and notify all lock the same observer set, so
 * changes from other threads wait until a delivery finishes.
 */
package com.jieli.stream.dv.running2.device.cmd;

import com.jieli.lib.dv.control.json.bean.CmdInfo;

import java.util.HashSet;

public final class CommandBus implements IObservable<CmdInfo> {
    /**
     * A set keeps one entry per observer as judged by equals and hashCode, so registering twice
     * still delivers once, in no fixed order.
     */
    private final HashSet<IObserver<CmdInfo>> mObservers = new HashSet<>();

    public static class Singleton {
        private static final CommandBus sInstance = new CommandBus();

        private Singleton() {}

        public static CommandBus getInstance() {
            return Singleton.sInstance;
        }
    }

    public static CommandBus getInstance() {
        return Singleton.getInstance();
    }


    @Override
    public void register(IObserver<CmdInfo> iObserver) {
        synchronized (mObservers) {
            mObservers.add(iObserver);
        }
    }

    @Override
    public void unregister(IObserver<CmdInfo> iObserver) {
        synchronized (mObservers) {
            mObservers.remove(iObserver);
        }
    }

    @Override
    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    @Override
    public void notify(CmdInfo data) {
        synchronized (mObservers) {
            // Callbacks run on the notifying thread with the lock held; an observer must not
            // register or unregister from onCommand, since changing the HashSet mid-iteration
            // throws ConcurrentModificationException.
            for (IObserver<CmdInfo> instance : mObservers) {
                instance.onCommand(data);
            }
        }
    }
}
