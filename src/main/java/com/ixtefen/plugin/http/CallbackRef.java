/*
 * Wraps a StatusCallback in a weak reference so holding this wrapper does not keep the listener
 * alive. A collected listener counts as checked, finished and expired. releaseIfDone clears the
 * reference once the listener reports expiry or completion, after which every query returns true.
 */
package com.ixtefen.plugin.http;

import java.lang.ref.WeakReference;

public class CallbackRef
{
    private final WeakReference<StatusCallback> listenerRef;

    public CallbackRef(StatusCallback listener)
    {
        this.listenerRef = new WeakReference<StatusCallback>(listener);
    }

    public boolean checkWithFlag(boolean flag)
    {
        StatusCallback cacheL = listenerRef.get();

        boolean finished = cacheL==null;

        if(!finished)
        {
            if(cacheL.checkWithFlag(flag))
            {
            	return true;
            }
        }

        // Reached with false only when the listener still exists and its own check returned false;
        // a collected listener gives true.
        return finished;
    }

    public boolean isFinished()
    {
        StatusCallback cacheL = listenerRef.get();

        return cacheL==null ? true : cacheL.isFinished();
    }

    public boolean isExpired()
    {
        StatusCallback cacheL = listenerRef.get();

        return cacheL==null ? true : cacheL.isExpired();
    }

    public boolean releaseIfDone()
    {
        boolean isDone = isExpired() || isFinished();

        if(isDone)
        {
	        listenerRef.clear();
        }

        return isDone;
    }
}
