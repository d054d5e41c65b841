/* Stand-in for a Bukkit inventory: numbered slots under a title. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] items;
    final String title;

    public Inventory(int size, String title) { this.items = new ItemStack[size]; this.title = title; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    public ItemStack[] getContents() { return items.clone(); }

    /** The title and each non-empty slot; slots holding the same item share a line. */
    public String describe() {
        Map<String, List<Integer>> slots = new LinkedHashMap<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getType() != Material.AIR) slots.computeIfAbsent(items[i].toString(), k -> new ArrayList<>()).add(i);
        }
        StringBuilder text = new StringBuilder("\"" + title + "\"");
        slots.forEach((item, at) -> text.append("\n    slot ").append(at.toString().replaceAll("[\\[\\] ]", "")).append(": ").append(item));
        return text.toString();
    }
}
