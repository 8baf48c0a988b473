// Stand-in for Minecraft's Player: a named living entity with an inventory, two hands and abilities.
package net.minecraft.world.entity.player;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Player extends LivingEntity {
    /** The inventory's filled slots by slot number, as saved. */
    private static final Codec<Map<String, ItemStack>> SLOTS = Codec.unboundedMap(Codec.STRING, ItemStack.CODEC);
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(uuid);
    }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    /**
     * Reads the instabuild ability here; in Minecraft, Player leaves isCreative to its subclasses,
     * which answer from the game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }

    public Component getName() { return Component.literal(name); }

    /** The scoreboard team this player is on, or null. */
    @Nullable
    public PlayerTeam getTeam() { return level().getScoreboard().getPlayersTeam(name); }

    /** The main hand is the selected hotbar slot. */
    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemInHand(hand, stack);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Saves only the filled slots as a map keyed by slot number text, plus the selected slot;
        // Minecraft saves a list of stacks tagged with Slot bytes, along with experience,
        // abilities and food.
        Map<String, ItemStack> slots = new TreeMap<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!inventory.getItem(i).isEmpty()) slots.put(String.valueOf(i), inventory.getItem(i));
        }
        out.store("Inventory", SLOTS, slots);
        out.putInt("SelectedItemSlot", inventory.getSelectedSlot());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        in.read("Inventory", SLOTS).orElse(Map.of()).forEach((slot, stack) -> inventory.setItem(Integer.parseInt(slot), stack));
        inventory.setSelectedSlot(in.getIntOr("SelectedItemSlot", 0));
    }

    /** Throws the stack out in front of the player as an item entity (picked up again after 2 seconds). */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        double yaw = Math.toRadians(getYRot());
        item.setDeltaMovement(throwRandomly
                ? new Vec3(random.nextFloat() * 0.5 - 0.25, 0.2, random.nextFloat() * 0.5 - 0.25)
                : new Vec3(-Math.sin(yaw) * 0.3, 0.1, Math.cos(yaw) * 0.3));
        level().addFreshEntity(item);
        return item;
    }
}
