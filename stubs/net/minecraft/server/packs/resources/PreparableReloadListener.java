// Stand-in for Minecraft's PreparableReloadListener: something reloaded from a resource manager on (re)load.
package net.minecraft.server.packs.resources;

public abstract class PreparableReloadListener {
    /** Runs the whole reload (prepare then apply) over manager. */
    public abstract void reload(ResourceManager manager);
}
