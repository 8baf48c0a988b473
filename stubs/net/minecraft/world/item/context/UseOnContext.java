// Stand-in for Minecraft's UseOnContext: who used which stack on which block face.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Level level;
    @Nullable private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this(player.level(), player, hand, player.getItemInHand(hand), hit);
    }

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    protected BlockHitResult getHitResult() { return hit; }

    public Level getLevel() { return level; }

    @Nullable public Player getPlayer() { return player; }

    public InteractionHand getHand() { return hand; }

    public ItemStack getItemInHand() { return stack; }

    public BlockPos getClickedPos() { return hit.getBlockPos(); }

    public Direction getClickedFace() { return hit.getDirection(); }

    /** The way the player faces (north when there is no player). */
    public Direction getHorizontalDirection() {
        return player == null ? Direction.NORTH
                : Direction.from2DDataValue((int) Math.floor(player.getYRot() / 90.0 + 0.5) & 3);
    }
}
