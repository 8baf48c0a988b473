// Stand-in for Minecraft's BlockPlaceContext: a use-on-block seen as a placement (at the clicked block if replaceable, else next to it).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult());
        BlockPos clicked = super.getClickedPos();
        replaceClicked = getLevel().getBlockState(clicked).canBeReplaced();
        placePos = replaceClicked ? clicked : clicked.relative(getClickedFace());
    }

    @Override public BlockPos getClickedPos() { return placePos; }

    /** True if the block at the placement position may be replaced. */
    public boolean canPlace() { return getLevel().getBlockState(placePos).canBeReplaced(this); }
}
