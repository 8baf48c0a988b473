// Stand-in for NeoForge's ItemUtil: inserts an item stack across a handler's slots and hands back what did not fit.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class ItemUtil {
    private ItemUtil() {}

    /** Fills slots already holding the same item first, then empty ones; simulate leaves the handler unchanged. */
    public static ItemStack insertItemReturnRemaining(ResourceHandler<ItemResource> handler, ItemStack stack,
            boolean simulate, TransactionContext transaction) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemResource resource = ItemResource.of(stack);
        int left = stack.getCount();
        try (Transaction tx = Transaction.open(transaction)) {
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int i = 0; i < handler.size() && left > 0; i++) {
                    boolean same = handler.getResource(i).equals(resource);
                    if (pass == 0 ? same : handler.getResource(i).isEmpty()) left -= handler.insert(i, resource, left, tx);
                }
            }
            if (!simulate) tx.commit();
        }
        return left == 0 ? ItemStack.EMPTY : stack.copyWithCount(left);
    }
}
