/* Stand-in for a player's own inventory and the item in the main hand. */
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    public ItemStack mainHand = new ItemStack(Material.AIR);

    public PlayerInventory() { super(36, "Inventory"); }

    public ItemStack getItemInMainHand() { return mainHand; }

    /** Into the first empty slot. */
    public void add(ItemStack item) {
        for (int i = 0; i < 36; i++) {
            if (getItem(i) == null) { setItem(i, item); return; }
        }
    }
}
