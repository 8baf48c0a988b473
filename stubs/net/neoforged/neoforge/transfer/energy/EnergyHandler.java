// Stand-in for NeoForge's EnergyHandler: an energy store that can be filled and drained in a transaction.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    long getAmountAsLong();

    /** Returns how much was inserted. */
    int insert(int amount, TransactionContext transaction);
}
