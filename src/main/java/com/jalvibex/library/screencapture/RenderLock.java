/*
 * One process-wide ReentrantLock; the thread that calls acquire must later call release, and a
 * release from any other thread throws IllegalMonitorStateException.
 */
package com.jalvibex.library.screencapture;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared static lock.
 */
abstract class RenderLock
{
    private static final ReentrantLock renderLock = new ReentrantLock();

    static void acquireRenderLock()
    {
        renderLock.lock();
    }

    static void releaseRenderLock()
    {
        renderLock.unlock();
    }

    static ReentrantLock getRenderLock() { return renderLock; }
}
