// Stand-in for the Paper API: an event; the stand-in server carries the action out only when no handler cancelled it.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
