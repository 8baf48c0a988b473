// The example start: boots the stand-in host with the mod, logs a player in and runs typed lines as that player's commands.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;
import org.soldanex.notentirelyrandomitem.block.SmartFrameEntity;
import org.soldanex.notentirelyrandomitem.client.ClientConfig;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.network.S2CDisplayPanelPacket;
import org.soldanex.scribble_book.event.ScribbleBookStudyEvent;

/**
 * Usage: Example [client]. Each line typed is run as the player's command ("neri status"); "!wait N" lets N ticks
 * pass, "!png FILE" (client only) saves the HUD as drawn now and prints what the world renderers drew, "!restart"
 * saves, stops and starts the same world again, "!quit" saves and stops, "!as NAME" acts as NAME (logged in if needed),
 * "!console LINE" runs LINE from the console; hostAction lists the player's and the host's other actions.
 */
public final class Example {
    /**
     * One loop pass is one server tick: take at most one typed line, run it, tick, print what
     * changed, then sleep out the rest of 50 ms.
     */
    public static void main(String[] args) throws Exception {
        // Only a first argument of exactly "client" boots the client side; no argument or any
        // other word gives a dedicated server.
        boolean client = args.length > 0 && args[0].equals("client");
        // A new temporary directory each run, so every run starts a fresh world; only !restart
        // within the run reuses it.
        Path world = Files.createTempDirectory("neri-world");
        MinecraftServer server = ModLoader.boot(world, client ? Dist.CLIENT : Dist.DEDICATED_SERVER, List.of());
        ServerPlayer player = login(server, "Steve");
        System.out.println("Logged in as Steve in " + player.level().dimension().identifier() + " at " + player.blockPosition());

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Reading stdin on its own thread keeps the tick loop from blocking on input; end of
        // input, or a read error, queues "!quit" so the world is still saved.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) { }
            lines.add("!quit");
        });
        // A daemon, so a reader still waiting on stdin does not keep the process alive after main
        // returns.
        reader.setDaemon(true);
        reader.start();

        // consoleSeen is how many of the server's console lines are already printed.
        int waitTicks = 0, consoleSeen = 0;
        // Keyed by player object; the players after a !restart are new objects, so the map is
        // cleared there.
        Map<ServerPlayer, Seen> seen = new HashMap<>();
        while (true) {
            long start = System.nanoTime();
            // No line is taken during a !wait, so lines typed meanwhile queue up and run in order
            // once it ends.
            String line = waitTicks > 0 ? null : lines.poll();
            if (line != null && !line.isBlank()) {
                line = line.trim();
                if (line.equals("!quit")) break;
                try {
                    // The tick of this same pass counts: "!wait 3" runs this tick and two more
                    // before the next line is read.
                    if (line.startsWith("!wait ")) waitTicks = Integer.parseInt(line.substring(6).trim());
                    else if (line.startsWith("!png ") && client) {
                        // The HUD image and the world submissions come from one frame drawn right
                        // now.
                        Minecraft.Frame frame = Minecraft.getInstance().renderFrame();
                        try (OutputStream out = Files.newOutputStream(Path.of(line.substring(5).trim()))) {
                            ImageIO.write(frame.gui().image, "png", out);
                        }
                        System.out.println("saved " + line.substring(5).trim());
                        frame.world().submits.forEach(s -> System.out.println(rendered(s, frame.camera().pos)));
                    } else if (line.equals("!help")) {
                        System.out.println("!wait N, !png FILE (client: HUD image, [render] lines), !restart, !quit, !give ITEM [N], !tab I, !slot I, !use X Y Z FACE, "
                                + "!frame X Y Z, !break X Y Z, !block X Y Z, !hand use|drop|craft|tip, !move FROM TO [N], !as NAME, !team [TEAM], "
                                + "!op N, !mode creative|survival, !console LINE, !config KEY VALUE, !tp X Y Z [DIM], !summon ENTITY X Y Z, "
                                + "!travel DIM, !die, !ride X Y Z, !kill X Y Z, !study X Y Z, !insert X Y Z FACE, !extract X Y Z FACE, !energy X Y Z FACE N; "
                                + "any other line is the player's command");
                    } else if (line.equals("!restart")) {
                        // Stopping saves the world; booting again on the same directory loads it
                        // back.
                        server.stop();
                        server = ModLoader.boot(world, client ? Dist.CLIENT : Dist.DEDICATED_SERVER, List.of());
                        player = login(server, "Steve");
                        // The old player objects and the old server's console are gone, so the
                        // per-player baselines and the console index start over.
                        seen.clear();
                        consoleSeen = 0;
                        System.out.println("Saved, stopped and started again on " + world);
                    } else if (line.startsWith("!as ")) {
                        // Later lines act as this player; one already online is taken as is, not
                        // logged in again.
                        player = login(server, line.substring(4).trim());
                        System.out.println("Acting as " + player.getName().getString() + " in " + player.level().dimension().identifier() + " at " + player.blockPosition());
                    } else if (line.startsWith("!console ")) {
                        // Like a typed line, but run with the server's own source rather than the
                        // player's.
                        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(9).trim());
                    } else if (!hostAction(player, line)) server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                } catch (Exception e) {
                    // A bad number, unknown id or failing action only prints; the tick below still
                    // runs.
                    System.out.println("[error] " + line + ": " + e);
                }
            }
            // Ticks even with no line, so a command's effects are reported in the same pass.
            server.tickServer();
            if (waitTicks > 0) waitTicks--;

            // What each online player received or saw change this tick (other players' lines are marked with their name).
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // The acting player's lines carry no prefix. A new Seen takes the player's items,
                // advancements, dimension and weather as they are, so those are not reported;
                // chat, packets, effects and boss bars are reported from the start.
                seen.computeIfAbsent(p, Seen::new).report(p == player ? "" : "(" + p.getName().getString() + ") ");
            }
            List<String> console = server.createCommandSourceStack().consoleLines;
            // Each console line is printed once, in order.
            for (; consoleSeen < console.size(); consoleSeen++) System.out.println("[console] " + console.get(consoleSeen));
            // Paces ticks at 50 ms: a tick that took 12 ms sleeps 38, one over 50 ms sleeps none.
            // Skipped while waiting, so a !wait runs its ticks as fast as they compute.
            if (waitTicks == 0) Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        server.stop();
        System.out.println("Saved the world in " + world);
    }

    /**
     * The player's hands: "!give ITEM [N]" puts N of an item in hand, "!tab I" the creative tab's I-th entry, "!slot I"
     * selects a hotbar slot, "!hand use|drop|craft|tip" uses the held item in the air (throw, eat), drops it, crafts the
     * hotbar as a 3x3 grid or prints its tooltip, "!use X Y Z FACE" right-clicks that face of the
     * block with it, "!frame X Y Z" right-clicks the item frame in that block with it, "!break X Y Z" breaks the block,
     * "!block X Y Z" prints the block, its biome, its comparator signal, its block entity's slots, the frames on it, the mobs
     * around it, the items and carts in it and the particles sent there since its last !block; "!insert X Y Z FACE" pushes
     * the held stack into the block's item handler on that face and "!extract X Y Z FACE" pulls up to a stack from it, as a
     * hopper or pipe would; "!energy X Y Z FACE N" pushes N energy into it, as another mod's cable would;
     * "!move", "!team", "!op", "!mode", "!config", "!tp", "!travel", "!die", "!summon", "!ride", "!kill" (living entities,
     * and item frames broken as a hit does) and "!study" are as !help and the README tell. False if the line is none of these.
     */
    private static boolean hostAction(ServerPlayer player, String line) {
        // main has trimmed the line, so a[0] is the action word.
        String[] a = line.split("\\s+");
        // Lines not starting with "!" and bare one-word actions other than !team and !die go back
        // to main as commands; "!hand" alone is one.
        if (!a[0].startsWith("!") || (a.length < 2 && !a[0].equals("!team") && !a[0].equals("!die"))) return false;
        ServerLevel level = player.level();
        // A position only when there are four or more words and the second is an integer: "!use 3
        // 64 -2 up" gives 3 64 -2, "!tp 1.5 64 0" gives none, and actions that need one then fail.
        BlockPos pos = a.length >= 4 && a[1].matches("-?\\d+")
                ? new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])) : null;
        // Only frames inside the block's own cube; !block looks wider.
        List<ItemFrame> frames = pos == null ? List.of() : level.getEntitiesOfClass(ItemFrame.class, new AABB(pos));
        switch (a[0]) {
            // An id without namespace is read as minecraft's, so "!give stone 5" gives 5
            // minecraft:stone.
            case "!give" -> player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(
                    known(BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1])), a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            case "!move" -> {
                // Into an empty slot only, so a stack is split and never merged.
                if (!player.getInventory().getItem(Integer.parseInt(a[2])).isEmpty()) throw new IllegalArgumentException("slot " + a[2] + " is not empty");
                ItemStack from = player.getInventory().getItem(Integer.parseInt(a[1]));
                // split takes at most the count asked: from 64, "!move 0 9 16" leaves 48 in slot 0
                // and puts 16 in slot 9; without N the whole stack moves.
                player.getInventory().setItem(Integer.parseInt(a[2]), from.split(a.length > 3 ? Integer.parseInt(a[3]) : from.getCount()));
            }
            case "!team" -> {
                Scoreboard board = level.getScoreboard();
                String name = player.getName().getString();
                // A name that is no team yet is created; with no name the player leaves their
                // team.
                PlayerTeam team = a.length == 1 ? null : board.getPlayerTeam(a[1]);
                if (a.length == 1) board.removePlayerFromTeam(name);
                else board.addPlayerToTeam(name, team != null ? team : board.addPlayerTeam(a[1]));
            }
            case "!op" -> player.setPermissionLevel(Integer.parseInt(a[1]));
            // "survival" becomes SURVIVAL; a name that is no GameType throws.
            case "!mode" -> player.gameMode.changeGameModeForPlayer(GameType.valueOf(a[1].toUpperCase(Locale.ROOT)));
            case "!config" -> {
                // The server config is tried first, the client config only if the server has no
                // such key.
                if (!ServerConfig.SPEC.set(a[1], a[2]) && !ClientConfig.SPEC.set(a[1], a[2])) throw new IllegalArgumentException("no config value " + a[1]);
            }
            // The same level unless a fifth word names a dimension; coordinates may be fractional.
            case "!tp" -> player.moveWithVehicle(a.length > 4 ? dimension(level, a[4]) : level,
                    Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "!travel" -> player.travelTo(dimension(level, a[1]).dimension());
            case "!die" -> level.getServer().getPlayerList().dieAndRespawn(player);
            case "!summon" -> {
                // Integer coordinates only; the entity is centred on the block horizontally, so
                // "10 64 -3" puts it at 10.5 64 -3.5.
                Entity e = known(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(a[1])), a[1]).create(level, EntitySpawnReason.COMMAND);
                e.setPos(Integer.parseInt(a[2]) + 0.5, Integer.parseInt(a[3]), Integer.parseInt(a[4]) + 0.5);
                level.addFreshEntity(e);
            }
            // The first entity in the block other than the player; with none the player stays as
            // is.
            case "!ride" -> level.getEntitiesOfClass(Entity.class, new AABB(pos), e -> e != player).stream().findFirst().ifPresent(player::startRiding);
            case "!kill" -> {
                // Item frames are no LivingEntity, so they are killed on their own below.
                level.getEntitiesOfClass(LivingEntity.class, new AABB(pos), e -> e != player).forEach(player::killEntity);
                frames.forEach(ItemFrame::kill);
            }
            case "!study" -> System.out.println("[study] " + NeoForge.EVENT_BUS.post(new ScribbleBookStudyEvent(player, pos)).getEntryKey());
            case "!use" -> System.out.println("[use] " + player.gameMode.useItemOn(InteractionHand.MAIN_HAND, pos, face(a[4])));
            case "!insert" -> System.out.println("[insert] " + player.insertHeld(level.getCapability(Capabilities.Item.BLOCK, pos, face(a[4]))));
            case "!extract" -> {
                ItemStack out = player.extractInto(level.getCapability(Capabilities.Item.BLOCK, pos, face(a[4])));
                System.out.println("[extract] " + out.getCount() + " " + name(out));
            }
            case "!energy" -> {
                // The insert only stands once committed; the printed amount is what the block
                // accepted.
                try (Transaction tx = Transaction.openRoot()) {
                    System.out.println("[energy] " + level.getCapability(Capabilities.Energy.BLOCK, pos, face(a[4]))
                            .insert(Integer.parseInt(a[5]), tx));
                    tx.commit();
                }
            }
            case "!frame" -> frames.forEach(f -> player.interactOn(f, InteractionHand.MAIN_HAND));
            case "!break" -> player.gameMode.destroyBlock(pos);
            case "!slot" -> player.getInventory().setSelectedSlot(Integer.parseInt(a[1]));
            case "!tab" -> player.setItemInHand(InteractionHand.MAIN_HAND,
                    NotEntirelyRandomItem.MAIN_TAB.get().getDisplayItems().get(Integer.parseInt(a[1])).copy());
            case "!hand" -> {
                switch (a[1]) {
                    case "use" -> System.out.println("[use] " + player.gameMode.useItem(InteractionHand.MAIN_HAND));
                    // Up to 64 of the held stack, so normally all of it.
                    case "drop" -> player.drop(player.getInventory().getSelectedItem().split(64), false);
                    case "tip" -> {
                        // As hovering it shows it: the name (and the glint), then the item's own lines.
                        ItemStack held = player.getInventory().getSelectedItem();
                        System.out.println("[tip] " + held.getItem().getName(held).getString() + (held.getItem().isFoil(held) ? " (glint)" : ""));
                        held.getItem().appendHoverText(held, new Item.TooltipContext() {}, new TooltipDisplay(), Example::tip, new TooltipFlag() {});
                    }
                    case "craft" -> {
                        // The hotbar's nine slots are the 3x3 grid, row by row; one of each is used up.
                        List<ItemStack> grid = new ArrayList<>();
                        // The grid holds the hotbar's own stacks, so shrinking them below uses up
                        // one from each hotbar slot.
                        for (int i = 0; i < 9; i++) grid.add(player.getInventory().getItem(i));
                        ItemStack result = player.level().getServer().getRecipeManager().craft(CraftingInput.of(3, 3, grid), player.level());
                        System.out.println("[craft] " + name(result));
                        // No matching recipe gives an empty result, and then nothing is used up.
                        if (!result.isEmpty()) {
                            grid.forEach(stack -> stack.shrink(1));
                            player.getInventory().add(result);
                        }
                    }
                    default -> { return false; }
                }
            }
            case "!block" -> {
                BlockState state = level.getBlockState(pos);
                System.out.println("[block] " + state);
                System.out.println("[biome] " + level.getBiome(pos).unwrapKey().orElseThrow().identifier());
                // What a comparator next to it reads.
                if (state.hasAnalogOutputSignal()) System.out.println("[signal] " + state.getAnalogOutputSignal(level, pos, Direction.UP));
                // Slots are read from the top face only.
                ResourceHandler<ItemResource> slots = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
                for (int i = 0; slots != null && i < slots.size(); i++) {
                    System.out.println("[slot " + i + "] " + slots.getAmountAsLong(i) + " " + name(slots.getResource(i).toStack(1)));
                }
                // The frames hung on its sides are in the blocks next to it.
                for (ItemFrame f : level.getEntitiesOfClass(ItemFrame.class, new AABB(pos).inflate(1, 0, 1))) {
                    System.out.println("[frame] " + name(f.getItem()) + (f instanceof SmartFrameEntity s ? " " + s.getMachineStatus() : ""));
                }
                // Same box as the frames: one block out horizontally, not up or down.
                for (Mob m : level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(1, 0, 1))) System.out.println("[mob] " + m.getType());
                for (ItemEntity i : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos))) System.out.println("[item] " + i.getItem().getCount() + " " + name(i.getItem()));
                // A cart in the block shows what it carries.
                for (AbstractMinecart c : level.getEntitiesOfClass(AbstractMinecart.class, new AABB(pos))) {
                    List<String> load = new ArrayList<>();
                    // Carts that are no Container print an empty load.
                    for (int i = 0; c instanceof Container box && i < box.getContainerSize(); i++) {
                        if (!box.getItem(i).isEmpty()) load.add(box.getItem(i).getCount() + " " + name(box.getItem(i)));
                    }
                    System.out.println("[cart] " + c.getType() + " " + load + " riders " + c.getPassengers().stream().map(Entity::getType).toList());
                }
                // Particles sent in the block or just outside it (a machine puffs 0.05 beyond its front) since its last !block.
                TreeMap<String, Integer> sent = new TreeMap<>();
                // Growing the box by 0.25 catches the puff 0.05 beyond the front face.
                AABB near = new AABB(pos).inflate(0.25);
                // Starts after the particles this level and block were last checked against, so
                // each is reported once per block; a list of level and position works as the key
                // because lists compare by their elements.
                for (ServerLevel.Particles p : level.particles.subList(PARTICLES_SEEN.getOrDefault(List.of(level, pos), 0), level.particles.size())) {
                    if (near.contains(p.x(), p.y(), p.z())) sent.merge(p.type().toString(), p.count(), Integer::sum);
                }
                sent.forEach((type, count) -> System.out.println("[particles] " + type + " x" + count));
                // The next !block of this block starts here.
                PARTICLES_SEEN.put(List.of(level, pos), level.particles.size());
            }
            default -> { return false; }
        }
        // Every handled action ends here; only the defaults return false.
        return true;
    }

    /** Per level and block, how many of the level's particles a !block of it has already looked at. */
    private static final Map<List<Object>, Integer> PARTICLES_SEEN = new HashMap<>();

    /**
     * "north" gives NORTH; a name that is no Direction throws.
     */
    private static Direction face(String name) {
        return Direction.valueOf(name.toUpperCase(Locale.ROOT));
    }

    /** Logs NAME in (a first login gets its platform as Steve did) unless they are online; permission level 2. */
    private static ServerPlayer login(MinecraftServer server, String name) {
        // Someone already online is returned as is, keeping their permission level.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.getName().getString().equals(name)) return p;
        ServerPlayer player = server.getPlayerList().login(name);
        // Every new login gets level 2; !op changes it.
        player.setPermissionLevel(2);
        return player;
    }

    private static ServerLevel dimension(ServerLevel level, String id) {
        // Takes full ids such as "minecraft:the_nether"; a dimension the server lacks throws.
        return known(level.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(id))), id);
    }

    private static <T> T known(T value, String id) {
        // The item registry answers an unknown id with air, so air is refused as unknown too.
        if (value == null || value == Items.AIR) throw new IllegalArgumentException("unknown id " + id);
        return value;
    }

    /** What one player was last seen to have: chat and packets so far, inventory, advancements, effects, boss bars, level, rain. */
    private static final class Seen {
        private final ServerPlayer player;
        /**
         * Indexes into the player's chat and sent-packet lists; everything before them is already
         * printed.
         */
        private int chat, packets;
        /**
         * Item id to total count over all slots.
         */
        private final TreeMap<String, Integer> inventory;
        private final Set<Identifier> advancements;
        /**
         * Effects and boss bars start empty, so those present at the first report are printed
         * then.
         */
        private final Set<Identifier> effects = new HashSet<>();
        private final Set<ServerBossEvent> bossBars = new HashSet<>();
        private ServerLevel level;
        private boolean raining;

        Seen(ServerPlayer player) {
            this.player = player;
            inventory = inventory(player);
            advancements = new HashSet<>(player.getAdvancements().completed());
            level = player.level();
            raining = level.isRaining();
        }

        void report(String who) {
            for (; chat < player.chat.size(); chat++) System.out.println(who + "[chat] " + player.chat.get(chat).getString());
            for (; packets < player.connection.sent.size(); packets++) {
                Object packet = player.connection.sent.get(packets);
                if (packet instanceof ClientboundSetTitleTextPacket t) System.out.println(who + "[title] " + t.text().getString());
                if (packet instanceof ClientboundSetSubtitleTextPacket t) System.out.println(who + "[subtitle] " + t.text().getString());
                // The ordinal indexes MachineStatus.values(), so the order of its constants must
                // match the sender's.
                if (packet instanceof S2CDisplayPanelPacket p) System.out.println(who + "[panel at " + BlockPos.of(p.posLong())
                        + "] cooldown " + p.cooldownTicks() + ", status " + MachineStatus.values()[p.statusOrdinal()] + ", locked " + p.lockedStage());
            }
            TreeMap<String, Integer> now = inventory(player);
            now.forEach((item, count) -> {
                // Only gains print: 10 stone to 12 prints "+2 minecraft:stone", 10 to 7 prints
                // nothing. Totals span all slots, so moving a stack between slots is no gain.
                int gained = count - inventory.getOrDefault(item, 0);
                if (gained > 0) System.out.println(who + "[inventory] +" + gained + " " + item);
            });
            inventory.clear();
            inventory.putAll(now);
            // Only advancements not seen before, since add is false for ones already in the set.
            for (Identifier id : player.getAdvancements().completed()) if (advancements.add(id)) System.out.println(who + "[advancement] " + id);
            Set<Identifier> effectsNow = new HashSet<>();
            for (MobEffectInstance e : player.getActiveEffects()) effectsNow.add(e.getEffect().unwrapKey().orElseThrow().identifier());
            // An effect prints when it starts; one that ends and comes back prints again.
            for (Identifier id : effectsNow) if (!effects.contains(id)) System.out.println(who + "[effect] " + id);
            effects.clear();
            effects.addAll(effectsNow);
            for (ServerBossEvent bar : player.bossBars) if (!bossBars.contains(bar)) System.out.println(who + "[bossbar] shown " + bar.getName().getString());
            for (ServerBossEvent bar : bossBars) if (!player.bossBars.contains(bar)) System.out.println(who + "[bossbar] removed " + bar.getName().getString());
            bossBars.clear();
            bossBars.addAll(player.bossBars);
            // Compared by level object, so any change of level counts.
            if (player.level() != level) System.out.println(who + "[dimension] " + player.level().dimension().identifier() + " at " + player.blockPosition());
            level = player.level();
            // Checked after the level, so arriving where the weather differs shows it too.
            if (level.isRaining() != raining) System.out.println(who + "[weather] " + (level.isRaining() ? "rain" : "clear"));
            raining = level.isRaining();
        }
    }

    /** One tooltip line with the colours and styles it asks for. */
    private static void tip(Component line) {
        // Formats are listed only for mutable components that carry some.
        System.out.println("[tip] " + line.getString() + (line instanceof MutableComponent m && !m.getFormats().isEmpty()
                ? " " + m.getFormats().stream().map(Enum::name).toList() : ""));
    }

    /** One world renderer submission at its world position: the camera plus the pose's translation; text with its colour. */
    private static String rendered(SubmitNodeCollector.Submit s, Vec3 camera) {
        // The pose as 16 floats; indices 3, 7 and 11 are its translation, added to the camera
        // position.
        float[] p = s.pose();
        // Masking drops the alpha: colour 0xFFFF5555 prints #FF5555. Locale.ROOT keeps the decimal
        // point a dot.
        return "[render] " + s.kind() + (s.kind().equals("text") ? " \"" + s.name() + "\" " + String.format("#%06X", s.color() & 0xFFFFFF) : " " + s.name() + (s.texture() == null ? "" : " " + s.texture()))
                + String.format(Locale.ROOT, " at %.1f %.1f %.1f", camera.x + p[3], camera.y + p[7], camera.z + p[11]);
    }

    private static String name(ItemStack stack) {
        // A registry id such as minecraft:stone; an empty stack prints "empty".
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
