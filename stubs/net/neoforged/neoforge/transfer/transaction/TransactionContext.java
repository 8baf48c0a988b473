// Stand-in for NeoForge's TransactionContext: the open transaction that changes are journaled in.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** Runs undo if this transaction (or an outer one) is rolled back. */
    void onRollback(Runnable undo);

    /** Runs action once the outermost transaction commits. */
    void onRootCommit(Runnable action);
}
