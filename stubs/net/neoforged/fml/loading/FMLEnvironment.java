// Stand-in for FML's FMLEnvironment: the physical side chosen at boot.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Defaults to DEDICATED_SERVER until setDist; FML fixes the side once at launch.
     */
    static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}

    public static Dist getDist() { return dist; }

    public static void setDist(Dist d) { dist = d; }
}
