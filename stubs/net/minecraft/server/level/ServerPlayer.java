// Stand-in for Minecraft's ServerPlayer: a logged-in player; records chat, sounds and boss bars, and carries the host's player actions.
package net.minecraft.server.level;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemUtil;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private int permissionLevel;
    @Nullable private RespawnConfig respawnConfig;
    /** What this player was shown: chat lines, sounds played to them, boss bars they see. */
    public final List<Component> chat = new ArrayList<>();
    public final List<SoundEvent> sounds = new ArrayList<>();
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {}

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public PlayerAdvancements getAdvancements() { return advancements; }

    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, level(), this, permissionLevel);
    }

    /**
     * Only recorded in chat; Minecraft's ServerPlayer sends the message to the client.
     */
    public void sendSystemMessage(Component message) { chat.add(message); }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        sounds.add(sound);
        super.playSound(sound, volume, pitch);
    }

    @Nullable public RespawnConfig getRespawnConfig() { return respawnConfig; }

    public void setRespawnPosition(@Nullable RespawnConfig config, boolean sendMessage) {
        this.respawnConfig = config;
        if (sendMessage && config != null) sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
    }

    /** Saved with the player: the inventory, game mode, respawn point and advancement progress. */
    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // Only creative or survival is kept, so adventure and spectator come back as survival,
        // unlike Minecraft, which saves any game type.
        out.putString("playerGameType", isCreative() ? "creative" : "survival");
        out.store("advancements", PlayerAdvancements.CODEC, advancements.save());
        if (respawnConfig == null) return;
        LevelData.RespawnData r = respawnConfig.respawnData();
        ValueOutput respawn = out.child("respawn");
        respawn.putString("dimension", r.dimension().identifier().toString());
        respawn.putIntArray("pos", new int[] {r.pos().getX(), r.pos().getY(), r.pos().getZ()});
        respawn.store("angles", Codec.FLOAT.listOf(), List.of(r.yaw(), r.pitch()));
        respawn.putBoolean("forced", respawnConfig.forced());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        if (in.getStringOr("playerGameType", "").equals("creative")) gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        in.read("advancements", PlayerAdvancements.CODEC).ifPresent(saved -> advancements.load(saved, server.getAdvancements()));
        in.child("respawn").ifPresent(r -> {
            int[] p = r.getIntArray("pos").orElseThrow();
            List<Float> angles = r.read("angles", Codec.FLOAT.listOf()).orElseThrow();
            respawnConfig = new RespawnConfig(LevelData.RespawnData.of(ResourceKey.create(Registries.DIMENSION,
                    Identifier.parse(r.getStringOr("dimension", ""))), new BlockPos(p[0], p[1], p[2]), angles.get(0), angles.get(1)),
                    r.getBooleanOr("forced", false));
        });
    }

    /** Moves the player (between levels too: then PlayerChangedDimensionEvent is posted). */
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<?> relatives, float yRot, float xRot,
                              boolean setCamera) {
        ServerLevel from = level();
        if (from != to) {
            stopRiding();
            from.removeEntity(this);
            to.addFreshEntity(this);
        }
        // relatives and setCamera are ignored here; in Minecraft, relatives make the listed
        // coordinates relative to the current position.
        snapTo(x, y, z, yRot, xRot);
        resetFallDistance();
        if (from != to) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), to.dimension()));
        return true;
    }

    public ServerPlayer teleport(TeleportTransition t) {
        teleportTo(t.newLevel(), t.position().x, t.position().y, t.position().z, Set.of(), t.yRot(), t.xRot(), false);
        setDeltaMovement(t.deltaMovement());
        t.postTeleportTransition().onTransition(this);
        return this;
    }

    /** Host action: the player, and what they ride, go to x y z in level to; a nether portal block reached is stepped into. */
    public void moveWithVehicle(ServerLevel to, double x, double y, double z) {
        if (getVehicle() != null && to == level()) getVehicle().setPos(x, y, z);
        teleportTo(to, x, y, z, Set.of(), getYRot(), getXRot(), false);
        enterPortal();
    }

    /** Host action: step into the nether portal the player stands in (asks for nether, or overworld from the nether); false if there is none. */
    public boolean enterPortal() {
        if (!level().getBlockState(blockPosition()).is(Blocks.NETHER_PORTAL)) return false;
        travelTo(level().dimension() == Level.NETHER ? Level.OVERWORLD : Level.NETHER);
        return true;
    }

    /** Host action: portal travel to a dimension: EntityTravelToDimensionEvent, then vanilla travel unless cancelled (false then). */
    public boolean travelTo(ResourceKey<Level> dimension) {
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, dimension)).isCanceled()) return false;
        ServerLevel to = server.getLevel(dimension);
        if (to == null) return false;
        // Nether coordinates are an eighth of the overworld's.
        double scale = dimension == Level.NETHER ? 0.125 : level().dimension() == Level.NETHER ? 8 : 1;
        // No portal is searched for or built at the destination, unlike Minecraft's portal travel.
        return teleportTo(to, getX() * scale, getY(), getZ() * scale, Set.of(), getYRot(), getXRot(), false);
    }

    /** Host action: this player kills the target (LivingDeathEvent with this player as the killer, then removal). */
    public void killEntity(LivingEntity target) {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(target, new DamageSource(this)));
        target.kill();
    }

    /** Host action: right-click an item frame with the item in hand; an empty frame takes one of it. */
    public void interactOn(ItemFrame frame, InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!frame.getItem().isEmpty() || stack.isEmpty()) return;
        frame.setItem(stack);
        if (!isCreative()) stack.shrink(1);
    }

    /** Host action: pushes the held stack into a block's item handler, as a hopper would; returns how many went in. */
    public int insertHeld(ResourceHandler<ItemResource> handler) {
        ItemStack held = getInventory().getSelectedItem();
        int in = held.getCount() - ItemUtil.insertItemReturnRemaining(handler, held, false, null).getCount();
        held.shrink(in);
        return in;
    }

    /** Host action: pulls up to a stack from the handler's first non-empty slot into the inventory, as a hopper would; returns it. */
    public ItemStack extractInto(ResourceHandler<ItemResource> handler) {
        for (int i = 0; i < handler.size(); i++) {
            ItemResource resource = handler.getResource(i);
            if (resource.isEmpty()) continue;
            try (Transaction tx = Transaction.openRoot()) {
                ItemStack out = resource.toStack(handler.extract(i, resource, resource.getMaxStackSize(), tx));
                tx.commit();
                // What the inventory cannot hold falls at the player's feet.
                ItemStack rest = out.copy();
                if (!getInventory().add(rest)) drop(rest, false);
                return out;
            }
        }
        return ItemStack.EMPTY;
    }
}
