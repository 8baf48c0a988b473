// Stand-in for Minecraft's LivingEntity: an entity with two hands, status effects and an item being used over time (eaten).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }

    /** Adds the effect, keeping whichever of old and new lasts longer; true if it changed anything. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && old.getDuration() >= effect.getDuration() && old.getAmplifier() >= effect.getAmplifier()) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** Starts using (eating) the stack in hand for its use duration; it is finished on the last tick. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        int duration = stack.getItem().getUseDuration(stack, this);
        if (stack.isEmpty() || isUsingItem() || duration <= 0) return;
        useItem = stack;
        usingHand = hand;
        useItemRemaining = duration;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    @Override
    public void tick() {
        super.tick();
        // Effects only count down here; Minecraft also runs each effect's per-tick action.
        effects.values().removeIf(e -> !e.tick());
        if (isUsingItem()) {
            if (getItemInHand(usingHand) != useItem) useItem = ItemStack.EMPTY;
            else if (--useItemRemaining <= 0) {
                ItemStack used = useItem;
                useItem = ItemStack.EMPTY;
                setItemInHand(usingHand, used.getItem().finishUsingItem(used, level(), this));
            }
        }
    }
}
