// Stand-in for Minecraft's SimplePreparableReloadListener: prepare reads the resources into T, apply publishes it.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> extends PreparableReloadListener {
    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override public void reload(ResourceManager manager) {
        // Synchronous here; Minecraft prepares off-thread.
        apply(prepare(manager, ProfilerFiller.EMPTY), manager, ProfilerFiller.EMPTY);
    }
}
