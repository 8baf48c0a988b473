package org.soldanex.notentirelyrandomitem.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

/**
 * Generates the platform and return nether portal frame in the Void dimension.
 */
public class PlatformGenerator {

    /**
     * Generates the platform at (cx, y, cz).
     * The platform is {@code PlatformWidth} × {@code PlatformLength} at y = {@code y},
     * centered on cx/cz, made of the configured material.
     */
    public static void generate(ServerLevel level, int cx, int y, int cz) {
        // The material is resolved on each call, so a changed config value takes effect at the
        // next platform.
        Block material = resolveMaterial();

        // Config values below 1 are clamped to 1 so that at least one block is always placed.
        int width  = Math.max(1, ServerConfig.PLATFORM_WIDTH.get());
        int length = Math.max(1, ServerConfig.PLATFORM_LENGTH.get());

        // With an even width the platform reaches one block further on the negative side; for
        // example, width 4 at cx 0 covers x from -2 to 1.
        int startX = cx - width / 2;
        int startZ = cz - length / 2;

        // Platform surface
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < length; dz++) {
                BlockPos p = new BlockPos(startX + dx, y, startZ + dz);
                level.setBlock(p, material.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Generates a lit return nether portal on the south edge of the platform
     * at (cx, y, cz) in the Void dimension.
     *
     * <p>Layout (X = portal axis):
     * <pre>
     *   y+4: OOOO
     *   y+3: O..O
     *   y+2: O..O
     *   y+1: O..O
     *   y:   OOOO
     * </pre>
     * The frame stands at {@code cz + (length+1)/2 + 1}.
     */
    public static void generateReturnPortal(ServerLevel level, int cx, int y, int cz) {
        // This must use the same length clamp as generate so that the portal lines up with the
        // platform edge.
        int length = Math.max(1, ServerConfig.PLATFORM_LENGTH.get());

        // Place the frame one block south of the platform edge so the portal mouth
        // is clear of the platform surface.
        int portalZ = cz + (length + 1) / 2 + 1;

        // Bottom and top edges (4 wide: x-1 corner, x interior, x+1 interior, x+2 corner)
        for (int dx = -1; dx <= 2; dx++) {
            level.setBlock(new BlockPos(cx + dx, y,  portalZ), Blocks.OBSIDIAN.defaultBlockState(), 3);
            level.setBlock(new BlockPos(cx + dx, y + 4, portalZ), Blocks.OBSIDIAN.defaultBlockState(), 3);
        }
        // Side pillars (outer x = cx-1 and cx+2, y+1 to y+3)
        for (int dy = 1; dy <= 3; dy++) {
            level.setBlock(new BlockPos(cx - 1, y + dy, portalZ), Blocks.OBSIDIAN.defaultBlockState(), 3);
            level.setBlock(new BlockPos(cx + 2, y + dy, portalZ), Blocks.OBSIDIAN.defaultBlockState(), 3);
        }
        // Portal mouth (2 wide × 3 tall, X-axis orientation)
        BlockState portalState = Blocks.NETHER_PORTAL.defaultBlockState()
                .setValue(NetherPortalBlock.AXIS, Direction.Axis.X);
        // The frame is placed before the portal blocks so the mouth is already enclosed when these
        // states are set.
        for (int dy = 1; dy <= 3; dy++) {
            level.setBlock(new BlockPos(cx,     y + dy, portalZ), portalState, 3);
            level.setBlock(new BlockPos(cx + 1, y + dy, portalZ), portalState, 3);
        }
    }

    private static Block resolveMaterial() {
        String id = ServerConfig.PLATFORM_MATERIAL.get();
        try {
            Block block = BuiltInRegistries.BLOCK.get(
                    Identifier.parse(id))
                    .map(h -> h.value())
                    .orElse(null);
            // AIR is rejected because a platform made of air would leave nothing to stand on.
            if (block != null && block != Blocks.AIR) return block;
        } catch (Exception e) {
            // Only a parse failure logs this warning; an unknown id or air falls back silently.
            NotEntirelyRandomItem.LOGGER.warn("Invalid platform material '{}', falling back to smooth_stone", id);
        }
        return Blocks.SMOOTH_STONE;
    }
}
