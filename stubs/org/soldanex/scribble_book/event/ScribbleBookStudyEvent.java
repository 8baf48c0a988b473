// Stand-in for the Scribble Book mod's study event: a player studies a block; listeners pick the book entry to open.
package org.soldanex.scribble_book.event;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class ScribbleBookStudyEvent extends Event {
    private final Player player;
    private final BlockPos pos;
    private Identifier entryKey;

    public ScribbleBookStudyEvent(Player player, BlockPos pos) {
        this.player = player;
        this.pos = pos;
    }

    public Player getPlayer() { return player; }

    public BlockPos getPos() { return pos; }

    public Identifier getEntryKey() { return entryKey; }

    public void setEntryKey(Identifier entryKey) { this.entryKey = entryKey; }
}
