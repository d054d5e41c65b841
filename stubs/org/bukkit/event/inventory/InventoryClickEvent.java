/* Stand-in for Bukkit's inventory click event, on a slot of the open (top) inventory or of the player's own. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;
    private final Player whoClicked;

    public InventoryClickEvent(InventoryView view, Inventory clicked, int slot, ClickType click, Player whoClicked) {
        this.view = view; this.clicked = clicked; this.slot = slot; this.click = click; this.whoClicked = whoClicked;
    }

    public InventoryView getView() { return view; }
    public Player getWhoClicked() { return whoClicked; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public Inventory getClickedInventory() { return clicked; }
    /**
     * With no clicked inventory this throws; Bukkit gives null for a click outside the window.
     */
    public ItemStack getCurrentItem() { return clicked.getItem(slot); }
}
