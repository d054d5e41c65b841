/* Stand-in for Bukkit's inventory close event. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Bukkit's close event cannot be cancelled; this stub's can.
 */
public class InventoryCloseEvent extends Event {
    private final InventoryView view;
    private final Player player;

    public InventoryCloseEvent(InventoryView view, Player player) { this.view = view; this.player = player; }

    public InventoryView getView() { return view; }
    public Player getPlayer() { return player; }
    public Inventory getInventory() { return view.getTopInventory(); }
}
