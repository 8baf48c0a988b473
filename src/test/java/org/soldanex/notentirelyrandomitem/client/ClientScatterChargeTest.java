/*
 * Boots a client host with a temporary resource pack layered over the mod's assets. Scatter
 * charges of given categories are placed and the texture of their model submit is read back.
 * Category files written into the pack take effect only after reloadResourcePacks, and missing,
 * empty or malformed category files must yield the fallback texture. Pack, player and level are
 * shared by both tests, so they place charges at different x offsets and write category files
 * under different names.
 */
package org.soldanex.notentirelyrandomitem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector.Submit;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;

import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.ScatterChargeItem;

/** Scatter charges draw with their category's top/bottom texture, read from assets and re-read on a resource reload. */
class ClientScatterChargeTest {

    /**
     * Texture expected whenever a category cannot supply a top_bottom entry.
     */
    private static final String FALLBACK = "notentirelyrandomitem:block/scatter_charge";
    private static Path pack;
    private static ServerPlayer player;

    @BeforeAll
    static void boot() throws IOException {
        // A resource pack on top of the mod's own assets, which the tests write category files into.
        pack = Files.createTempDirectory("neri-pack");
        // The extra folder sits above the mod's own, so a file written there overrides the shipped
        // category of the same name.
        MinecraftServer server = TestHost.boot(Dist.CLIENT, pack);
        player = TestHost.join(server, "Steve", 2);
    }

    private static void writeCategory(String name, String json) throws IOException {
        // The path follows the assets layout, so writing nature overrides
        // notentirelyrandomitem:nature.
        Path file = pack.resolve("assets/notentirelyrandomitem/scatter_charge_categories/" + name + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** Places a charge of the category on a stone base at (dx, 0, 0) and returns the texture it is drawn with. */
    private static String placedTexture(int dx, String category) {
        BlockPos base = player.blockPosition().offset(dx, 0, 0);
        player.level().setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, ScatterChargeItem.forCategory(category));
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, base, Direction.UP);
        // The charge's model is drawn at the block's corner relative to the player's position, so
        // these offsets are what texture() compares with the pose.
        double x = base.getX() - player.getX(), z = base.getZ() - player.getZ();
        return texture(x, z);
    }

    private static String texture(double x, double z) {
        // Exact == after the same float cast; orElseThrow turns a missing or misplaced model into
        // a test error.
        return Minecraft.getInstance().renderFrame().world().submits.stream()
                .filter(s -> s.name().equals(ScatterChargeRenderer.MODEL) && s.pose()[3] == (float) x && s.pose()[11] == (float) z)
                .map(Submit::texture).findFirst().orElseThrow();
    }

    @Test
    void placedChargeDrawsItsCategoryTextureAndAResourceReloadRereadsIt() throws IOException {
        int dx = 2;
        assertEquals("minecraft:block/moss_block", placedTexture(dx, "notentirelyrandomitem:nature"));
        BlockPos base = player.blockPosition().offset(dx, 0, 0);
        double x = base.getX() - player.getX(), z = base.getZ() - player.getZ();

        // Rewriting the file alone must not change the drawn texture; the category is read again
        // only on the reload two lines down.
        writeCategory("nature", "{\"top_bottom\": \"minecraft:block/dirt\"}");
        assertEquals("minecraft:block/moss_block", texture(x, z), "cached until the resources reload");
        Minecraft.getInstance().reloadResourcePacks();
        assertEquals("minecraft:block/dirt", texture(x, z));
    }

    @Test
    void unknownBareOrUnreadableCategoriesFallBack() throws IOException {
        // Truncated JSON, an empty object and, for nope, no file at all cover the unreadable, bare
        // and unknown cases.
        writeCategory("broken", "{\"top_bottom\": ");
        writeCategory("bare", "{}");
        String[] categories = {"nope", "bare", "broken"};
        for (int i = 0; i < categories.length; i++) {
            // Each category is placed at its own x (-2, -3, -4), apart from each other and from
            // the first test's +2.
            assertEquals(FALLBACK, placedTexture(-2 - i, "notentirelyrandomitem:" + categories[i]), categories[i]);
        }
    }
}
