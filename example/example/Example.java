// The example start: boots the stand-in host with the mod, logs a player in and runs typed lines as that player's commands.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;
import org.soldanex.notentirelyrandomitem.block.SmartFrameEntity;
import org.soldanex.notentirelyrandomitem.network.S2CDisplayPanelPacket;

/**
 * Usage: Example [client]. Each line typed is run as the player's command ("neri status"); "!wait N" lets N ticks
 * pass, "!png FILE" (client only) saves the HUD as drawn now, "!restart" saves, stops and starts the same world again,
 * "!quit" saves and stops; hostAction lists the player's hand actions.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        boolean client = args.length > 0 && args[0].equals("client");
        Path world = Files.createTempDirectory("neri-world");
        MinecraftServer server = ModLoader.boot(world, client ? Dist.CLIENT : Dist.DEDICATED_SERVER, List.of());
        ServerPlayer player = server.getPlayerList().login("Steve");
        player.setPermissionLevel(2);
        System.out.println("Logged in as Steve in " + player.level().dimension().identifier() + " at " + player.blockPosition());

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) { }
            lines.add("!quit");
        });
        reader.setDaemon(true);
        reader.start();

        int chatSeen = 0, packetsSeen = 0, waitTicks = 0;
        TreeMap<String, Integer> inventory = inventory(player);
        while (true) {
            long start = System.nanoTime();
            String line = waitTicks > 0 ? null : lines.poll();
            if (line != null && !line.isBlank()) {
                line = line.trim();
                if (line.equals("!quit")) break;
                if (line.startsWith("!wait ")) waitTicks = Integer.parseInt(line.substring(6).trim());
                else if (line.startsWith("!png ") && client) {
                    ImageIO.write(Minecraft.getInstance().renderFrame().gui().image, "png", Path.of(line.substring(5).trim()).toFile());
                    System.out.println("saved " + line.substring(5).trim());
                } else if (line.equals("!help")) {
                    System.out.println("!wait N, !png FILE (client), !restart, !quit, !give ITEM [N], !tab I, !slot I, !use X Y Z FACE, "
                            + "!frame X Y Z, !break X Y Z, !block X Y Z, !hand use|drop|craft; any other line is the player's command");
                } else if (line.equals("!restart")) {
                    server.stop();
                    server = ModLoader.boot(world, client ? Dist.CLIENT : Dist.DEDICATED_SERVER, List.of());
                    player = server.getPlayerList().login("Steve");
                    player.setPermissionLevel(2);
                    chatSeen = packetsSeen = 0;
                    System.out.println("Saved, stopped and started again on " + world);
                } else if (!hostAction(player, line)) server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            }
            server.tickServer();
            if (waitTicks > 0) waitTicks--;

            // What the player received this tick: chat lines, titles and items in the inventory.
            for (; chatSeen < player.chat.size(); chatSeen++) System.out.println("[chat] " + player.chat.get(chatSeen).getString());
            for (; packetsSeen < player.connection.sent.size(); packetsSeen++) {
                Object packet = player.connection.sent.get(packetsSeen);
                if (packet instanceof ClientboundSetTitleTextPacket t) System.out.println("[title] " + t.text().getString());
                if (packet instanceof ClientboundSetSubtitleTextPacket t) System.out.println("[subtitle] " + t.text().getString());
                if (packet instanceof S2CDisplayPanelPacket p) System.out.println("[panel at " + BlockPos.of(p.posLong())
                        + "] cooldown " + p.cooldownTicks() + ", status " + MachineStatus.values()[p.statusOrdinal()] + ", locked " + p.lockedStage());
            }
            TreeMap<String, Integer> now = inventory(player);
            now.forEach((item, count) -> {
                int gained = count - inventory.getOrDefault(item, 0);
                if (gained > 0) System.out.println("[inventory] +" + gained + " " + item);
            });
            inventory.clear();
            inventory.putAll(now);
            if (waitTicks == 0) Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        server.stop();
        System.out.println("Saved the world in " + world);
    }

    /**
     * The player's hands: "!give ITEM [N]" puts N of an item in hand, "!tab I" the creative tab's I-th entry, "!slot I"
     * selects a hotbar slot, "!hand use|drop|craft" uses the held item in the air (throw, eat), drops it or crafts the
     * hotbar as a 3x3 grid, "!use X Y Z FACE" right-clicks that face of the
     * block with it, "!frame X Y Z" right-clicks the item frame in that block with it, "!break X Y Z" breaks the block,
     * "!block X Y Z" prints the block, its block entity's slots, the frames on it and the mobs around it. False if the line is none of these.
     */
    private static boolean hostAction(ServerPlayer player, String line) {
        String[] a = line.split("\\s+");
        if (!a[0].startsWith("!") || a.length < 2) return false;
        ServerLevel level = player.level();
        BlockPos pos = a.length >= 4 && a[1].matches("-?\\d+")
                ? new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])) : null;
        List<ItemFrame> frames = pos == null ? List.of() : level.getEntitiesOfClass(ItemFrame.class, new AABB(pos));
        switch (a[0]) {
            case "!give" -> player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(
                    BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1])), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            case "!use" -> System.out.println("[use] " + player.gameMode.useItemOn(InteractionHand.MAIN_HAND, pos,
                    Direction.valueOf(a[4].toUpperCase(Locale.ROOT))));
            case "!frame" -> frames.forEach(f -> player.interactOn(f, InteractionHand.MAIN_HAND));
            case "!break" -> player.gameMode.destroyBlock(pos);
            case "!slot" -> player.getInventory().setSelectedSlot(Integer.parseInt(a[1]));
            case "!tab" -> player.setItemInHand(InteractionHand.MAIN_HAND,
                    NotEntirelyRandomItem.MAIN_TAB.get().getDisplayItems().get(Integer.parseInt(a[1])).copy());
            case "!hand" -> {
                switch (a[1]) {
                    case "use" -> System.out.println("[use] " + player.gameMode.useItem(InteractionHand.MAIN_HAND));
                    case "drop" -> player.drop(player.getInventory().getSelectedItem().split(64), false);
                    case "craft" -> {
                        // The hotbar's nine slots are the 3x3 grid, row by row; one of each is used up.
                        List<ItemStack> grid = new ArrayList<>();
                        for (int i = 0; i < 9; i++) grid.add(player.getInventory().getItem(i));
                        ItemStack result = player.level().getServer().getRecipeManager().craft(CraftingInput.of(3, 3, grid), player.level());
                        System.out.println("[craft] " + name(result));
                        if (!result.isEmpty()) {
                            grid.forEach(stack -> stack.shrink(1));
                            player.getInventory().add(result);
                        }
                    }
                    default -> { return false; }
                }
            }
            case "!block" -> {
                System.out.println("[block] " + level.getBlockState(pos));
                ResourceHandler<ItemResource> slots = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
                for (int i = 0; slots != null && i < slots.size(); i++) {
                    System.out.println("[slot " + i + "] " + slots.getAmountAsLong(i) + " " + name(slots.getResource(i).toStack(1)));
                }
                // The frames hung on its sides are in the blocks next to it.
                for (ItemFrame f : level.getEntitiesOfClass(ItemFrame.class, new AABB(pos).inflate(1, 0, 1))) {
                    System.out.println("[frame] " + name(f.getItem()) + (f instanceof SmartFrameEntity s ? " " + s.getMachineStatus() : ""));
                }
                for (Mob m : level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(1, 0, 1))) System.out.println("[mob] " + m.getType());
            }
            default -> { return false; }
        }
        return true;
    }

    private static String name(ItemStack stack) {
        return stack.isEmpty() ? "empty" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    private static TreeMap<String, Integer> inventory(ServerPlayer player) {
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) counts.merge(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), stack.getCount(), Integer::sum);
        }
        return counts;
    }
}
