/*
 * Builds one constant dimension key from the id notentirelyrandomitem:neri_end.
 */
package org.soldanex.notentirelyrandomitem.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Holds the ResourceKey for the NERI End dimension.
 */
public class NeriEnd {
    /**
     * Created once at class load; compare a level's dimension() to it with equals.
     */
    public static final ResourceKey<Level> KEY =
        ResourceKey.create(Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("notentirelyrandomitem", "neri_end"));
}
