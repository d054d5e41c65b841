/* Stand-in for Bukkit's sounds: the ones the plug-in names. */
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, BLOCK_ANVIL_USE, UI_TOAST_CHALLENGE_COMPLETE, BLOCK_STONE_BREAK
}
