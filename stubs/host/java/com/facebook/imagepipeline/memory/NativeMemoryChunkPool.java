// Stand-in for Fresco's native-memory chunk pool (com.facebook.imagepipeline.memory.NativeMemoryChunkPool),
// which needs Android .so files that do not load on the JVM. A small stand-in written from Fresco's
// callers: PoolFactory finds this class by name and calls the public
// (MemoryTrimmableRegistry, PoolParams, PoolStatsTracker) constructor reflectively. It hands out
// Java-heap chunks by extending BufferMemoryChunkPool. It stands in for the host's native library,
// not for app code.
package com.facebook.imagepipeline.memory;

import com.facebook.common.memory.MemoryTrimmableRegistry;

public class NativeMemoryChunkPool extends BufferMemoryChunkPool {

    public NativeMemoryChunkPool(
            MemoryTrimmableRegistry memoryTrimmableRegistry,
            PoolParams poolParams,
            PoolStatsTracker poolStatsTracker) {
        // Chunks come from BufferMemoryChunkPool's buffers, not from native memory as in Fresco's
        // own pool.
        super(memoryTrimmableRegistry, poolParams, poolStatsTracker);
    }
}
