// Stand-in for Minecraft's PreparableReloadListener: something reloaded from a resource manager on (re)load.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Runs the whole reload (prepare then apply) over manager. */
    void reload(ResourceManager manager);
}
