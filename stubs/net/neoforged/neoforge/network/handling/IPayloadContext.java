// Stand-in for NeoForge's IPayloadContext: what a payload handler gets; enqueueWork runs the task on the receiving side.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadContext {
    void enqueueWork(Runnable task);
}
