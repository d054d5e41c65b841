/*
 * Runs repeatable events built around a shulker box block on a Bukkit server. Players hit the
 * block with pickaxes a set number of times, after which it opens as one shared, randomly filled
 * loot inventory; once that inventory is closed empty, a countdown resets the block. Event
 * settings live in a registry keyed by id, loaded from and written back to the plugin config under
 * events.<id>. Admin menus are recognised only by their window titles, and per-player maps
 * remember which event a menu or a pending location click belongs to. A repeating tick draws
 * particles over opened events, and a damage listener cancels player hits near peaceful ones.
 */
package ru.pelvotec.shulkerevent;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class ShulkerEventPlugin extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Mutable state of one event, shared by the listeners, the menus and the timer tasks. The
     * fields up to launchHeight are saved to config; the rest exist only at runtime. The lifecycle
     * goes locked (isLocked true) until currentHits reaches maxHits, then open (isLocked false),
     * then waiting (isWaitingEvent true) once the loot is emptied, until the countdown resets it
     * to locked.
     */
    public static class ShulkerEventInstance {
        public String id;
        public Location location;
        public Material boxType = Material.PURPLE_SHULKER_BOX;
        public String auraType = "ENCHANTED_HIT";
        public int maxHits = 5;
        public int respawnSeconds = 300;
        /**
         * Counts counted pickaxe breaks since the last reset; the hologram shows maxHits minus
         * this value.
         */
        public int currentHits = 0;
        public boolean isPeacefulMode = false;
        public boolean isLaunchEnabled = true;
        /**
         * The admin panel cycles this through 1 to 10. onBlockBreak turns it into an upward
         * velocity.
         */
        public int launchHeight = 5;

        public Hologram hologram;
        public boolean isLocked = true;
        public boolean isWaitingEvent = false;
        /**
         * Built on the first open and shared by every player who opens the vault. It is set back
         * to null on reset so the next cycle rolls fresh loot.
         */
        public Inventory activeLootInventory;
        public BukkitTask timerTask;
        /**
         * Positional list: index i is editor slot i and the key used in lootChances. AIR entries
         * hold positions for empty slots.
         */
        public List<ItemStack> lootItems = new ArrayList<>();
        /**
         * Maps a slot index to a drop percent. A slot with no entry counts as 100.
         */
        public Map<Integer, Integer> lootChances = new HashMap<>();

        public ShulkerEventInstance(String id) {
            this.id = id;
        }
    }

    /**
     * Keyed by event id. A HashMap gives no defined iteration order, and the dashboard and the
     * location lookups both depend on that order.
     */
    private final Map<String, ShulkerEventInstance> registry = new HashMap<>();
    /**
     * Player UUID mapped to the event last opened in the admin panel. The loot editor title
     * carries no id, so the editor's click and close handlers use this map to find the event. Each
     * new panel opening overwrites the entry.
     */
    private final Map<UUID, String> adminEditingSession = new HashMap<>();
    /**
     * Pending location binds. The entry is consumed by that player's next right-click on a block.
     */
    private final Map<UUID, String> adminLocationSetupSession = new HashMap<>();

    private double globalCooldownTime;
    /**
     * Name of a Sound constant played to every online player with each event broadcast.
     */
    private String globalActiveSoundCue;

    /**
     * Menus are told apart only by comparing titles, so each title must stay unique.
     */
    private final String dashboardTitle = "§0Event Registry Master Dashboard";
    /**
     * The panel and skins titles are this prefix followed by the event id. The click handler
     * strips the prefix to recover the id.
     */
    private final String panelTitlePrefix = "§5§lCore: §d";
    private final String fxTitlePrefix = "§5§lSkins: §d";
    private final String lootEditorTitle = "§0Loot Setup Matrix";

    private final String playerLootTitle = "§dMystic Shulker Vault";

    /**
     * Six rows of nine slots. Slots 0-44 are the top five rows and 45-53 the bottom row.
     */
    private final int guiSize = 54;

    private final Random random = new Random();
    private BukkitTask auraTask;

    private final Map<UUID, Long> globalPickupCooldowns = new HashMap<>();
    private final Map<UUID, ItemStack[]> hiddenInventorySnapshots = new HashMap<>();

    @Override
    public void onEnable() {
        // Bukkit writes the bundled config only when no config file exists yet, so existing admin
        // edits are kept.
        saveDefaultConfig();
        // Loading runs before listeners and the aura task start, so the registry is filled and
        // bound blocks are placed before anything reads them.
        loadAllEventsData();

        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null when the command is not declared in plugin.yml, and the guard
        // avoids calling methods on null.
        if (getCommand("shulkerevent") != null) {
            getCommand("shulkerevent").setExecutor(this);
            getCommand("shulkerevent").setTabCompleter(this);
        }

        startGlobalAuraTick();
        getLogger().info("ShulkerEvent Engine initialized successfully.");
    }

    @Override
    public void onDisable() {
        // Deletes holograms and stops per-event countdowns so none keep running after the plugin
        // is disabled. The placed blocks stay in the world.
        if (auraTask != null) auraTask.cancel();
        for (ShulkerEventInstance instance : registry.values()) {
            if (instance.hologram != null) instance.hologram.delete();
            if (instance.timerTask != null) instance.timerTask.cancel();
        }
    }

    /**
     * Rebuilds the registry from disk at startup and on the reload command. Every per-event key
     * falls back to a shared shulker. or visuals. key, then to a hard-coded value. For example,
     * with max-hits missing under both events.<id> and shulker, maxHits becomes 5.
     */
    private void loadAllEventsData() {
        // Re-reads the file so edits made outside the server take effect.
        reloadConfig();
        FileConfiguration config = getConfig();

        this.globalCooldownTime = config.getDouble("shulker.pickup-cooldown-seconds", 0.5);
        this.globalActiveSoundCue = config.getString("visuals.active-sound", "ENTITY_PLAYER_LEVELUP");

        // The new instances replace the old ones, so their holograms and timers must be torn down
        // first or they would be left running with no owner.
        for (ShulkerEventInstance old : registry.values()) {
            if (old.hologram != null) old.hologram.delete();
            if (old.timerTask != null) old.timerTask.cancel();
        }
        registry.clear();

        // With no events section the registry stays empty.
        if (!config.contains("events")) return;

        ConfigurationSection globalEventsSection = config.getConfigurationSection("events");
        for (String id : globalEventsSection.getKeys(false)) {
            String path = "events." + id + ".";
            ShulkerEventInstance instance = new ShulkerEventInstance(id);

            instance.maxHits = config.getInt(path + "max-hits", config.getInt("shulker.max-hits", 5));
            instance.respawnSeconds = config.getInt(path + "respawn-time-seconds", config.getInt("shulker.respawn-time-seconds", 300));
            instance.isPeacefulMode = config.getBoolean(path + "peaceful-mode", config.getBoolean("shulker.peaceful-mode", false));
            // Upper-cased to match Particle constant names. An unknown name is kept and is caught
            // where a particle is spawned.
            instance.auraType = config.getString(path + "aura-type", config.getString("visuals.active-particle", "ENCHANTED_HIT")).toUpperCase();
            instance.isLaunchEnabled = config.getBoolean(path + "launch-enabled", config.getBoolean("shulker.launch-enabled", true));
            instance.launchHeight = config.getInt(path + "launch-height", config.getInt("shulker.launch-height", 5));

            String typeStr = config.getString(path + "box-type", config.getString("shulker.box-type", "PURPLE_SHULKER_BOX"));
            // Material.valueOf throws on an unknown name, and such an event falls back to the
            // purple box.
            try {
                instance.boxType = Material.valueOf(typeStr.toUpperCase());
            } catch (Exception e) {
                instance.boxType = Material.PURPLE_SHULKER_BOX;
            }

            if (config.contains(path + "location")) {
                instance.location = config.getLocation(path + "location");
            }

            // Entries that are not item stacks become AIR so later entries keep their index, which
            // is what the loot-chances keys refer to.
            List<?> lootList = config.getList(path + "loot");
            if (lootList != null) {
                for (Object obj : lootList) {
                    if (obj instanceof ItemStack) {
                        instance.lootItems.add((ItemStack) obj);
                    } else {
                        instance.lootItems.add(new ItemStack(Material.AIR));
                    }
                }
            }

            // Keys are slot numbers stored as strings. Non-numeric keys are skipped.
            if (config.contains(path + "loot-chances")) {
                ConfigurationSection chSec = config.getConfigurationSection(path + "loot-chances");
                for (String slotKey : chSec.getKeys(false)) {
                    try {
                        int slot = Integer.parseInt(slotKey);
                        instance.lootChances.put(slot, config.getInt(path + "loot-chances." + slotKey));
                    } catch (NumberFormatException ignored) {}
                }
            }

            registry.put(id, instance);
            // A bound event is reset at once: its block is placed, its hologram is created, and
            // the announcement is broadcast.
            if (instance.location != null) {
                resetShulkerToNewEvent(instance);
            }
        }
    }

    /**
     * Writes every persisted field under events.<id>. and saves the whole file. When location is
     * null, any location already stored under that path is left as it was.
     */
    private void saveEventToConfig(ShulkerEventInstance instance) {
        FileConfiguration config = getConfig();
        String path = "events." + instance.id + ".";

        config.set(path + "max-hits", instance.maxHits);
        config.set(path + "respawn-time-seconds", instance.respawnSeconds);
        config.set(path + "peaceful-mode", instance.isPeacefulMode);
        config.set(path + "box-type", instance.boxType.name());
        config.set(path + "aura-type", instance.auraType);
        config.set(path + "launch-enabled", instance.isLaunchEnabled);
        config.set(path + "launch-height", instance.launchHeight);
        if (instance.location != null) config.set(path + "location", instance.location);

        config.set(path + "loot", instance.lootItems);
        // The section is cleared before it is rewritten, so only the current map entries end up on
        // disk.
        config.set(path + "loot-chances", null);
        for (Map.Entry<Integer, Integer> entry : instance.lootChances.entrySet()) {
            config.set(path + "loot-chances." + entry.getKey(), entry.getValue());
        }
        saveConfig();
    }

    /**
     * Starts a fresh cycle. It stops any running countdown, returns to locked with zero hits, and
     * drops the old loot inventory so the next open rolls new loot. Then it places the block,
     * refreshes the hologram and broadcasts. It is called after loading, after binding a location,
     * and when the countdown ends.
     */
    public void resetShulkerToNewEvent(ShulkerEventInstance instance) {
        if (instance.location == null) return;
        if (instance.timerTask != null) {
            instance.timerTask.cancel();
            instance.timerTask = null;
        }

        instance.currentHits = 0;
        instance.isLocked = true;
        instance.isWaitingEvent = false;
        instance.activeLootInventory = null;

        // Replaces whatever block currently stands at the location.
        instance.location.getBlock().setType(instance.boxType);

        updateHologram(instance);
        broadcastCustomNotification(instance);
    }

    /**
     * Sends each configured line to every online player with its placeholders filled in, then
     * plays the active sound to that player. The coordinates are block coordinates: a location at
     * x 10.7 gives "10". The line list comes from config, and an empty list sends nothing and
     * plays no sound.
     */
    private void broadcastCustomNotification(ShulkerEventInstance instance) {
        if (instance.location == null) return;
        List<String> lines = getConfig().getStringList("broadcast-notification");
        if (lines == null || lines.isEmpty()) return;

        String worldName = instance.location.getWorld().getName();
        String posX = String.valueOf(instance.location.getBlockX());
        String posY = String.valueOf(instance.location.getBlockY());
        String posZ = String.valueOf(instance.location.getBlockZ());
        String pvpStatus = instance.isPeacefulMode ? "§a§lPEACEFUL ZONE" : "§c§lWARZONE";

        for (Player p : Bukkit.getOnlinePlayers()) {
            for (String line : lines) {
                String formatted = line
                        .replace("%world%", worldName)
                        .replace("%x%", posX)
                        .replace("%y%", posY)
                        .replace("%z%", posZ)
                        .replace("%pvp_status%", pvpStatus)
                        .replace("%id%", instance.id);
                p.sendMessage(formatted);
            }
            try {
                // An unknown sound name throws inside the try block and is ignored, so the message
                // lines have already been sent.
                p.playSound(p.getLocation(), Sound.valueOf(globalActiveSoundCue), 1.0f, 1.0f);
            } catch (Exception ignored) {}
        }
    }

    public void updateHologram(ShulkerEventInstance instance) {
        if (instance.location == null) return;
        Location holoLoc = instance.location.clone().add(0.5, 2.5, 0.5);

        String title = getConfig().getString("hologram.title", "§d§l[!] MYSTIC CONTAINER [!]");

        // The hologram is created only once per instance, so the title is read only at creation.
        // Later title changes in config show only after it is recreated. A rebound event moves it.
        if (instance.hologram == null) {
            instance.hologram = DHAPI.createHologram("shulker_event_" + instance.id, holoLoc, Arrays.asList(title, "", ""));
        } else DHAPI.moveHologram(instance.hologram, holoLoc);

        if (instance.isWaitingEvent) return;

        if (instance.isLocked) {
            // Shows the hits still needed: with maxHits 5 and currentHits 2 the line reads 3/5.
            String health = getConfig().getString("hologram.health-line", "§fDurability: §3%current%§7/§b%max%")
                    .replace("%current%", String.valueOf(instance.maxHits - instance.currentHits))
                    .replace("%max%", String.valueOf(instance.maxHits));
            DHAPI.setHologramLine(instance.hologram, 1, health);
            DHAPI.setHologramLine(instance.hologram, 2, "§7Mine it with a Pickaxe!");
        } else {
            String unlocked = getConfig().getString("hologram.unlocked-line", "§a§lCRACKED! §7(Right-Click to open)");
            DHAPI.setHologramLine(instance.hologram, 1, unlocked);
            DHAPI.setHologramLine(instance.hologram, 2, "§eDiscover the treasures!");
        }
    }

    /**
     * Has two roles. A pending location bind takes priority and accepts any right-clicked block.
     * Otherwise, right-clicking an event block opens its vault.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null
                && adminLocationSetupSession.containsKey(player.getUniqueId())) {
            // Cancelling stops the click from also using the clicked block.
            event.setCancelled(true);
            // Removing the entry makes each bind request apply to exactly one click.
            String id = adminLocationSetupSession.remove(player.getUniqueId());
            ShulkerEventInstance instance = registry.get(id);
            if (instance != null) {
                if (instance.location != null) {
                    // Clears the old spot to air so the box does not stay at the previous
                    // location.
                    instance.location.getBlock().setType(Material.AIR);
                }
                // A block location holds whole coordinates, so later equality checks against
                // clicked or broken blocks match only this exact block.
                instance.location = event.getClickedBlock().getLocation();
                resetShulkerToNewEvent(instance);
                saveEventToConfig(instance);
                player.sendMessage("§a[+] Location successfully set for event: §e" + id.toUpperCase());
                player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1.0f, 1.0f);
            }
            return;
        }

        if (event.getClickedBlock() == null) return;
        Location clickedLoc = event.getClickedBlock().getLocation();

        ShulkerEventInstance target = null;
        for (ShulkerEventInstance inst : registry.values()) {
            // Location.equals compares world, coordinates, yaw and pitch, so the lookup only hits
            // the block stored for an event.
            if (clickedLoc.equals(inst.location)) {
                target = inst;
                break;
            }
        }
        if (target == null) return;

        // Matches RIGHT_CLICK_BLOCK and RIGHT_CLICK_AIR; because a clicked block is required
        // above, only block clicks get this far. Left clicks pass through uncancelled so mining
        // can reach onBlockBreak.
        if (event.getAction().name().contains("RIGHT_CLICK")) {
            event.setCancelled(true);
            String openPerm = getConfig().getString("permissions.player-open-vault", "shulkerevent.open");
            // An empty permission string turns the check off.
            if (!openPerm.isEmpty() && !player.hasPermission(openPerm)) {
                player.sendMessage(getConfig().getString("messages.no-permission", "§c[!] No permission!"));
                return;
            }

            // While the block is locked or waiting, the right-click is only cancelled and nothing
            // opens.
            if (target.isWaitingEvent || target.isLocked) return;

            // Every player opens the same inventory object, so an item taken by one player is gone
            // for everyone.
            if (target.activeLootInventory == null) {
                generateActiveLootInventory(target);
            }

            player.openInventory(target.activeLootInventory);
        }
    }

    /**
     * Each template in the first 45 positions goes through two rolls. First the economy cut
     * removes it with economyCutChance percent, then its own chance keeps it. With a cut of 35 and
     * a slot chance of 60, an item survives 65% × 60% = 39% of the time. Survivors go into random
     * slots. With no templates the inventory is still created empty, so closing it ends the event.
     */
    private void generateActiveLootInventory(ShulkerEventInstance instance) {
        instance.activeLootInventory = Bukkit.createInventory(null, guiSize, playerLootTitle);
        
        List<ItemStack> setupLoot = instance.lootItems;
        if (setupLoot.isEmpty()) return;

        List<ItemStack> dynamicPool = new ArrayList<>();

        int economyCutChance = getConfig().getInt("shulker.economy-cut-chance", 35);

        for (int i = 0; i < setupLoot.size() && i < 45; i++) {
            ItemStack baseItem = setupLoot.get(i);
            if (baseItem == null || baseItem.getType() == Material.AIR) continue;

            // nextInt(100) yields 0 to 99, so a cut of 0 never drops an item and a cut of 100
            // always does.
            if (random.nextInt(100) < economyCutChance) continue;

            int chance = instance.lootChances.getOrDefault(i, 100);
            if (random.nextInt(100) < chance) {
                // Cloned so that stripping lore and players taking the item leave the template in
                // lootItems unchanged.
                ItemStack rolledItem = baseItem.clone();
                stripEditorLore(rolledItem);
                dynamicPool.add(rolledItem);
            }
        }

        if (dynamicPool.isEmpty()) return;

        // All 54 slot indices are shuffled and taken one at a time, so no two items share a slot.
        // The pool holds at most 45 items, so it always fits.
        List<Integer> freeSlots = new ArrayList<>();
        for (int i = 0; i < guiSize; i++) freeSlots.add(i);
        Collections.shuffle(freeSlots);

        for (ItemStack item : dynamicPool) {
            if (freeSlots.isEmpty()) break;
            instance.activeLootInventory.setItem(freeSlots.remove(0), item);
        }
    }

    /**
     * Removes lines by substring, so any lore line of the item itself that contains "LMB", "RMB",
     * "Drop Probability" or the dash run is removed as well.
     */
    private void stripEditorLore(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        if (!meta.hasLore()) return;
        List<String> lore = meta.getLore();
        lore.removeIf(line -> line.contains("Drop Probability") || line.contains("LMB") || line.contains("RMB") || line.contains("----------------------------"));
        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Appends four lines showing the chance and the click controls. Callers strip these lines
     * before appending them again, so repeated clicks do not pile them up.
     */
    private void injectEditorLore(ItemStack item, int chance) {
        if (item == null) return;
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        lore.add("§7----------------------------");
        lore.add("§dDrop Probability: §e" + chance + "%");
        lore.add("§eLMB §7-> §a+5% §7| §eRMB §7-> §c-5%");
        lore.add("§7----------------------------");
        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Every break of an event block is cancelled, so the box cannot be destroyed by breaking it.
     * Only breaks on a locked block, by a permitted player holding a pickaxe, add a hit. The final
     * hit unlocks the block, launches nearby players and broadcasts.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Location blockLoc = block.getLocation();

        ShulkerEventInstance target = null;
        for (ShulkerEventInstance inst : registry.values()) {
            if (blockLoc.equals(inst.location)) {
                target = inst;
                break;
            }
        }
        if (target == null) return;

        // Cancelling before the state checks keeps the block in place while it is open or waiting
        // too.
        event.setCancelled(true);

        if (target.isWaitingEvent || !target.isLocked) {
            return;
        }

        Player player = event.getPlayer();
        String minePerm = getConfig().getString("permissions.player-mine-shulker", "shulkerevent.mine");
        if (!minePerm.isEmpty() && !player.hasPermission(minePerm)) {
            player.sendMessage(getConfig().getString("messages.no-permission", "§c[!] No permission!"));
            return;
        }

        ItemStack itemInHand = player.getInventory().getItemInMainHand();

        // Checks the material name suffix, which accepts every *_PICKAXE type.
        boolean isPickaxe = itemInHand != null && itemInHand.getType() != Material.AIR
                && itemInHand.getType().name().endsWith("_PICKAXE");

        if (!isPickaxe) {
            player.sendMessage(getConfig().getString("messages.only-pickaxe", "§c[!] Use a Pickaxe!"));
            return;
        }

        target.currentHits++;

        // Uses >= so that lowering maxHits below currentHits in the panel unlocks on the next hit:
        // with 4 hits and maxHits lowered to 3, the fifth hit unlocks.
        if (target.currentHits >= target.maxHits) {
            target.isLocked = false;
            target.location.getWorld().playSound(target.location, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.2f, 1.0f);

            if (target.isLaunchEnabled) {
                // Height 5 gives 0.3 + 0.9 = 1.2; height 1 gives 0.48 and height 10 gives 2.1.
                double verticalVelocity = 0.3 + (target.launchHeight * 0.18);
                for (Player p : target.location.getWorld().getPlayers()) {
                    // Only players in the block's world are checked, which keeps distance from
                    // being measured across worlds, and the radius is 6 blocks.
                    if (p.getLocation().distance(target.location) <= 6.0) {
                        p.setVelocity(new org.bukkit.util.Vector(0.0, verticalVelocity, 0.0));
                    }
                }
            }

            String broadcastDefeated = getConfig().getString("messages.boss-defeated-broadcast", "§eThe Shulker has been cracked!");
            Bukkit.broadcastMessage(broadcastDefeated);
            updateHologram(target);
        } else {
            // Reads the same visuals.active-sound key as the broadcast cue but with its own
            // default. An unknown name becomes stone-break through soundFromString.
            target.location.getWorld().playSound(target.location,
                    soundFromString(getConfig().getString("visuals.active-sound", "BLOCK_STONE_BREAK")), 1.0f, 1.0f);
            updateHologram(target);
            try {
                // An unknown aura name throws and is ignored, so the hit still counts and the
                // progress message is still sent.
                target.location.getWorld().spawnParticle(Particle.valueOf(target.auraType), target.location.clone().add(0.5, 0.5, 0.5), 14, 0.2, 0.2, 0.2, 0.08);
            } catch (Exception ignored) {}

            String progress = getConfig().getString("messages.mining-progress", "§7[!] Progress: %current%/%max%")
                    .replace("%current%", String.valueOf(target.currentHits))
                    .replace("%max%", String.valueOf(target.maxHits));
            player.sendMessage(progress);
        }
    }

    /**
     * Any failure, including a null name, falls back to the stone-break sound.
     */
    private Sound soundFromString(String name) {
        try { return Sound.valueOf(name.toUpperCase()); } catch(Exception e) { return Sound.BLOCK_STONE_BREAK; }
    }

    /**
     * Handles two windows. Closing the loot editor writes its first 45 slots back as templates.
     * Closing a player vault that is now empty moves the event to waiting, starts the countdown
     * and broadcasts the end.
     */
    @EventHandler
    public void onLootInventoryClose(InventoryCloseEvent event) {
        String title = event.getView().getTitle();

        if (title.equals(lootEditorTitle)) {
            // The editor title carries no id, so the session map names the event being edited.
            String id = adminEditingSession.get(event.getPlayer().getUniqueId());
            if (id != null && registry.containsKey(id)) {
                ShulkerEventInstance instance = registry.get(id);
                // After an edit the list always holds exactly 45 entries, with AIR for empty
                // slots, so each index matches its chance key.
                instance.lootItems.clear();
                for (int i = 0; i < 45; i++) {
                    ItemStack item = event.getInventory().getItem(i);
                    if (item != null && item.getType() != Material.AIR) {
                        ItemStack cleanItem = item.clone();
                        // Removes the probability lines added by the editor so they are not saved
                        // into the templates.
                        stripEditorLore(cleanItem);
                        instance.lootItems.add(cleanItem);
                    } else {
                        instance.lootItems.add(new ItemStack(Material.AIR));
                    }
                }
                // Chances stay keyed by slot, so a chance follows the slot rather than an item
                // moved to another slot.
                saveEventToConfig(instance);
            }
            return;
        }

        if (!title.equals(playerLootTitle)) return;

        UUID uuid = event.getPlayer().getUniqueId();
        // Per-player entries are dropped whenever that player closes a vault.
        globalPickupCooldowns.remove(uuid);
        hiddenInventorySnapshots.remove(uuid);

        for (ShulkerEventInstance instance : registry.values()) {
            // Compares by reference: the shared inventory object identifies which event was
            // closed.
            if (instance.activeLootInventory == event.getInventory()) {
                // Once the event is waiting, a later close of the same vault by another player
                // does not restart the countdown or broadcast again.
                if (instance.isWaitingEvent) return;

                boolean isEmpty = true;
                for (ItemStack item : instance.activeLootInventory.getContents()) {
                    // Light gray panes count as empty space, like air.
                    if (item != null && item.getType() != Material.AIR && item.getType() != Material.LIGHT_GRAY_STAINED_GLASS_PANE) {
                        isEmpty = false;
                        break;
                    }
                }

                if (isEmpty) {
                    instance.isWaitingEvent = true;
                    updateHologram(instance);
                    startRespawnTimer(instance);

                    String endBroadcast = getConfig().getString("messages.event-ended-broadcast", "§eThe Shulker Event has officially ended!")
                            .replace("%id%", instance.id);
                    Bukkit.broadcastMessage(endBroadcast);
                }
                return;
            }
        }
    }

    /**
     * Runs every 20 ticks, about once a second, starting at once. It writes the remaining time to
     * the hologram and resets the event when the count reaches zero. With respawnSeconds 300, the
     * runs show 05:00 down to 00:01, and the 301st run resets.
     */
    private void startRespawnTimer(ShulkerEventInstance instance) {
        // Cancels any earlier countdown so each event has at most one.
        if (instance.timerTask != null) instance.timerTask.cancel();

        instance.timerTask = new BukkitRunnable() {
            // Captured when the countdown starts, so a change to respawnSeconds applies from the
            // next cycle.
            int timeLeft = instance.respawnSeconds;

            @Override
            public void run() {
                if (timeLeft <= 0) {
                    // The reset also cancels this task through timerTask and clears the field, and
                    // the cancel call that follows makes sure the task stops.
                    resetShulkerToNewEvent(instance);
                    this.cancel();
                    return;
                }

                // 125 seconds gives minutes 2 and seconds 5, shown as 02:05.
                int minutes = timeLeft / 60;
                int seconds = timeLeft % 60;
                String timeStr = String.format("%02d:%02d", minutes, seconds);

                if (instance.hologram != null) {
                    String timerLine = getConfig().getString("hologram.timer-line", "§7Next event in: §e%time%")
                            .replace("%time%", timeStr);
                    DHAPI.setHologramLine(instance.hologram, 1, timerLine);
                    DHAPI.setHologramLine(instance.hologram, 2, "§c[ COOLDOWN ]");
                }
                timeLeft--;
            }
        }.runTaskTimer(this, 0L, 20L);
    }

    /**
     * Only player-on-player damage is considered. The hit is cancelled when the victim stands
     * within 25 blocks of any peaceful event in the same world, whatever that event's state. The
     * attacker's position is not checked.
     */
    @EventHandler
    public void onAuraCombat(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player) || !(event.getDamager() instanceof Player)) return;

        Player victim = (Player) event.getEntity();
        for (ShulkerEventInstance instance : registry.values()) {
            // The world check comes first because Location.distance throws when the two locations
            // are in different worlds.
            if (instance.isPeacefulMode && instance.location != null &&
                    victim.getLocation().getWorld().equals(instance.location.getWorld())) {

                double distance = victim.getLocation().distance(instance.location);
                if (distance <= 25.0) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /**
     * Runs every 5 ticks, four times a second, and draws particles only over opened events, those
     * neither locked nor waiting. Peaceful events also get a heart.
     */
    private void startGlobalAuraTick() {
        auraTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (ShulkerEventInstance instance : registry.values()) {
                    if (instance.location != null && !instance.isWaitingEvent && !instance.isLocked) {
                        try {
                            if (instance.isPeacefulMode) {
                                instance.location.getWorld().spawnParticle(Particle.HEART,
                                        instance.location.clone().add(0.5, 1.2, 0.5), 1, 0.2, 0.1, 0.2, 0.01);
                            }
                            Particle activeParticle;
                            try {
                                activeParticle = Particle.valueOf(instance.auraType);
                            } catch (Exception e) {
                                activeParticle = Particle.valueOf(getConfig().getString("visuals.active-particle", "ENCHANTED_HIT"));
                            }
                            instance.location.getWorld().spawnParticle(activeParticle,
                                    instance.location.clone().add(0.5, 0.5, 0.5), 5, 0.25, 0.25, 0.25, 0.03);
                        } catch (Exception ignored) {}
                    }
                }
            }
        }.runTaskTimer(this, 0L, 5L);
    }

    /**
     * Event items go in from slot 10 in registry iteration order, which is not creation order.
     * Slots 17, 26 and 35 jump past the border columns.
     */
    public void openGlobalDashboard(Player player) {
        Inventory dashboard = Bukkit.createInventory(null, guiSize, dashboardTitle);
        ItemStack border = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta bm = border.getItemMeta();
        bm.setDisplayName(" ");
        border.setItemMeta(bm);
        for (int i = 0; i < guiSize; i++) {
            // Puts a border pane in the top and bottom rows and in columns 0 and 8.
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) dashboard.setItem(i, border);
        }

        int slot = 10;
        for (ShulkerEventInstance inst : registry.values()) {
            if (slot == 17) slot = 19; if (slot == 26) slot = 28; if (slot == 35) slot = 37;
            // The jumps skip the border slots, leaving 28 inner slots from 10 to 43. Slot 44 is
            // the last border slot, so any event beyond the 28th is not shown.
            if (slot >= 44) break;

            ItemStack item = new ItemStack(inst.boxType);
            ItemMeta meta = item.getItemMeta();
            // The display name carries the id in upper case. The click handler lower-cases it
            // again to look up the registry.
            meta.setDisplayName("§d§lEvent: §5" + inst.id.toUpperCase());
            String locStr = inst.location == null ? "§cNot bound yet" : "§e" + inst.location.getBlockX() + ", " + inst.location.getBlockY() + ", " + inst.location.getBlockZ();
            meta.setLore(Arrays.asList("§7----------------------------", "§7Durability: §b" + inst.maxHits + " hits", "§7Cooldown: §b" + inst.respawnSeconds + "s", "§7Zone Mode: " + (inst.isPeacefulMode ? "§aPeaceful" : "§cWarzone"), "§7Location: " + locStr, "§7----------------------------", "§eClick to customize this event panel"));
            item.setItemMeta(meta);
            dashboard.setItem(slot++, item);
        }
        player.openInventory(dashboard);
    }

    /**
     * Records the editing session before opening, so the loot editor opened from here knows its
     * event. Controls sit at fixed slot numbers that onInventoryClick matches by number, so moving
     * one here needs the same change there.
     */
    public void openAdminPanel(Player player, ShulkerEventInstance instance) {
        adminEditingSession.put(player.getUniqueId(), instance.id);
        // The title is the prefix plus the raw id, which the click handler recovers by removing
        // the prefix.
        Inventory panel = Bukkit.createInventory(null, guiSize, panelTitlePrefix + instance.id);
        ItemStack purpleBorder = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        ItemMeta pbm = purpleBorder.getItemMeta();
        pbm.setDisplayName(" ");
        purpleBorder.setItemMeta(pbm);
        ItemStack darkFiller = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta dfm = darkFiller.getItemMeta(); dfm.setDisplayName(" "); darkFiller.setItemMeta(dfm);

        for (int i = 0; i < guiSize; i++) {
            // Every slot that is not border gets the dark filler, and controls then overwrite
            // their own slots.
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) panel.setItem(i, purpleBorder);
            else panel.setItem(i, darkFiller);
        }

        ItemStack hitsItem = new ItemStack(Material.NETHERITE_PICKAXE);
        ItemMeta hitsMeta = hitsItem.getItemMeta();
        hitsMeta.setDisplayName("§b§lShulker Durability");
        hitsMeta.setLore(Arrays.asList("§7Configure dynamic health constraints.", "§7Current Status: §e" + instance.maxHits + " hits required", "", "§eLeft-Click §7-> §a+1 Hit", "§eRight-Click §7-> §c-1 Hit", "§eShift + Left §7-> §a+10 Hits", "§eShift + Right §7-> §c-10 Hits"));
        hitsItem.setItemMeta(hitsMeta);

        ItemStack timeItem = new ItemStack(Material.CLOCK);
        ItemMeta timeMeta = timeItem.getItemMeta();
        timeMeta.setDisplayName("§d§lEvent Cooldown Timer");
        timeMeta.setLore(Arrays.asList("§7Current Setup: §e" + instance.respawnSeconds + " seconds", "", "§eLeft-Click §7-> §a+30 Seconds", "§eRight-Click §7-> §c-30 Seconds"));
        timeItem.setItemMeta(timeMeta);

        ItemStack lootItem = new ItemStack(Material.CHEST);
        ItemMeta lootMeta = lootItem.getItemMeta();
        lootMeta.setDisplayName("§a§lLoot Registration Vault");
        lootMeta.setLore(Arrays.asList("§7Click to manage matrix rules."));
        lootItem.setItemMeta(lootMeta);

        ItemStack pvpItem = new ItemStack(instance.isPeacefulMode ? Material.GOLDEN_APPLE : Material.NETHERITE_SWORD);
        ItemMeta pvpMeta = pvpItem.getItemMeta();
        pvpMeta.setDisplayName("§e§lZone Strategy Controller");
        pvpMeta.setLore(Arrays.asList("§7Current Status: " + (instance.isPeacefulMode ? "§a§lPEACEFUL" : "§c§lWARZONE")));
        pvpItem.setItemMeta(pvpMeta);

        ItemStack auraSelector = new ItemStack(Material.BLAZE_POWDER);
        ItemMeta auraMeta = auraSelector.getItemMeta();
        auraMeta.setDisplayName("§6§lActive Container Aura");
        auraMeta.setLore(Arrays.asList("§7Current Aura: §e" + instance.auraType, "", "§eLeft-Click §7-> §aNext Aura", "§eRight-Click §7-> §cPrevious Aura"));
        auraSelector.setItemMeta(auraMeta);

        ItemStack launchItem = new ItemStack(Material.PISTON);
        ItemMeta launchMeta = launchItem.getItemMeta();
        launchMeta.setDisplayName("§e§lCore Implosion Blast (Launch)");
        launchMeta.setLore(Arrays.asList("§7Status: " + (instance.isLaunchEnabled ? "§a§lENABLED" : "§c§lDISABLED"), "§7Launch Height: §e" + instance.launchHeight + " blocks", "", "§eLeft-Click §7-> §aToggle Enable/Disable", "§eRight-Click §7-> §bCycle Height (1-10)"));
        launchItem.setItemMeta(launchMeta);

        ItemStack fxItem = new ItemStack(Material.CHORUS_FRUIT);
        ItemMeta fxMeta = fxItem.getItemMeta();
        fxMeta.setDisplayName("§5§lVisual Skin Designer");
        fxMeta.setLore(Arrays.asList("§7Click to select the shulker's skin color."));
        fxItem.setItemMeta(fxMeta);

        ItemStack deleteItem = new ItemStack(Material.TNT);
        ItemMeta deleteMeta = deleteItem.getItemMeta();
        deleteMeta.setDisplayName("§c§lDELETE THIS EVENT");
        deleteItem.setItemMeta(deleteMeta);

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName("§c« Back to Registry Dashboard");
        back.setItemMeta(backMeta);

        ItemStack setLocItem = new ItemStack(Material.GRASS_BLOCK);
        ItemMeta setLocMeta = setLocItem.getItemMeta();
        setLocMeta.setDisplayName("§a§lBIND LOCATION VIA CLICK");
        setLocItem.setItemMeta(setLocMeta);

        panel.setItem(20, hitsItem);
        panel.setItem(21, timeItem);
        panel.setItem(22, lootItem);
        panel.setItem(23, pvpItem);
        panel.setItem(24, fxItem);
        panel.setItem(29, auraSelector);
        panel.setItem(30, launchItem);
        panel.setItem(47, deleteItem);
        panel.setItem(49, back);
        panel.setItem(51, setLocItem);

        player.openInventory(panel);
    }

    /**
     * Builds the skin choices from config names. Unknown names are skipped, and an empty result
     * leaves only the purple box. At most 17 choices fit the layout. The click handler reacts only
     * to shulker-box materials.
     */
    public void openVisualsPanel(Player player, ShulkerEventInstance instance) {
        Inventory fxPanel = Bukkit.createInventory(null, guiSize, fxTitlePrefix + instance.id);

        List<String> validStrList = getConfig().getStringList("visuals.available-boxes");
        List<Material> validMaterials = new ArrayList<>();
        for (String s : validStrList) {
            try {
                validMaterials.add(Material.valueOf(s.toUpperCase()));
            } catch (Exception ignored) {}
        }

        if (validMaterials.isEmpty()) {
            validMaterials.add(Material.PURPLE_SHULKER_BOX);
        }

        ItemStack darkFiller = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta dfm = darkFiller.getItemMeta();
        dfm.setDisplayName(" ");
        darkFiller.setItemMeta(dfm);

        ItemStack purpleBorder = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        ItemMeta pbm = purpleBorder.getItemMeta();
        pbm.setDisplayName(" ");
        purpleBorder.setItemMeta(pbm);

        for (int i = 0; i < guiSize; i++) {
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) fxPanel.setItem(i, purpleBorder);
            else fxPanel.setItem(i, darkFiller);
        }

        int[] layoutSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 29, 30, 31};

        for (int i = 0; i < Math.min(validMaterials.size(), layoutSlots.length); i++) {
            Material mat = validMaterials.get(i);
            int slot = layoutSlots[i];

            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName("§d§l" + mat.name().replace("_", " "));

            // The current skin is marked by comparing against the event's boxType.
            if (instance.boxType == mat) {
                meta.setLore(Arrays.asList("§a⚡ SELECTED ACTIVE ⚡"));
            } else {
                meta.setLore(Arrays.asList("§eClick to change skin"));
            }
            item.setItemMeta(meta);
            fxPanel.setItem(slot, item);
        }

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta(); backMeta.setDisplayName("§c« Return"); back.setItemMeta(backMeta);
        fxPanel.setItem(49, back);
        player.openInventory(fxPanel);
    }

    /**
     * Each non-air template goes back to its own list index, so slot, list index and chance key
     * stay the same number. The bottom row holds only controls.
     */
    private void openLootGUI(Player player, ShulkerEventInstance instance) {
        Inventory gui = Bukkit.createInventory(null, guiSize, lootEditorTitle);
        int slot = 0;
        for (ItemStack item : instance.lootItems) {
            if (slot >= 45) break;
            if (item != null && item.getType() != Material.AIR) {
                ItemStack editorItem = item.clone();
                int currentChance = instance.lootChances.getOrDefault(slot, 100);
                injectEditorLore(editorItem, currentChance);
                gui.setItem(slot, editorItem);
            }
            slot++;
        }

        ItemStack controlPane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta cpm = controlPane.getItemMeta(); cpm.setDisplayName("§8[ Control Matrix ]"); controlPane.setItemMeta(cpm);
        // Fills the bottom row with panes; clicks there are cancelled by the click handler.
        for (int i = 45; i < guiSize; i++) gui.setItem(i, controlPane);

        ItemStack exitBtn = new ItemStack(Material.BARRIER);
        ItemMeta ebm = exitBtn.getItemMeta(); ebm.setDisplayName("§c§l« Return to Core Panel"); exitBtn.setItemMeta(ebm);
        gui.setItem(49, exitBtn);
        player.openInventory(gui);
    }

    /**
     * Dispatches on the window title: the dashboard by exact match, then the panel and skins
     * prefixes, then the loot editor. Each menu branch cancels its clicks, except that the editor
     * lets items be placed into empty upper slots.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();

        if (title.equals(dashboardTitle)) {
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || !clicked.hasItemMeta()) return;
            String name = clicked.getItemMeta().getDisplayName();
            if (name.startsWith("§d§lEvent: §5")) {
                // Turns the display name back into a registry key by removing the prefix and
                // lower-casing.
                String id = name.replace("§d§lEvent: §5", "").toLowerCase();
                ShulkerEventInstance instance = registry.get(id);
                if (instance != null) openAdminPanel(player, instance);
            }
            return;
        }

        if (title.startsWith(panelTitlePrefix)) {
            event.setCancelled(true);
            // Clicks in the admin's own inventory stay cancelled and do nothing.
            if (event.getClickedInventory() != event.getView().getTopInventory()) return;
            String id = title.replace(panelTitlePrefix, "");
            ShulkerEventInstance instance = registry.get(id);
            if (instance == null) return;
            int slot = event.getSlot();
            ClickType click = event.getClick();

            if (slot == 49) { openGlobalDashboard(player); return; }
            if (slot == 51) {
                // Closes the panel so the admin's next right-click in the world can bind the
                // location.
                player.closeInventory();
                adminLocationSetupSession.put(player.getUniqueId(), instance.id);
                player.sendMessage("§6[!] Right-Click any block in the world to bind.");
                return;
            }
            // Deleting removes the block, hologram, countdown, registry entry and config section.
            if (slot == 47) {
                player.closeInventory();
                if (instance.location != null) instance.location.getBlock().setType(Material.AIR);
                if (instance.hologram != null) instance.hologram.delete();
                if (instance.timerTask != null) instance.timerTask.cancel();
                registry.remove(instance.id);
                getConfig().set("events." + instance.id, null);
                saveConfig();
                return;
            }
            if (slot == 20) {
                // Shift moves by 10, otherwise by 1. Left adds, and any other click subtracts down
                // to at least 1: a shift-right click at 5 gives max(1, -5) = 1.
                int modifier = click.isShiftClick() ? 10 : 1;
                if (click.isLeftClick()) instance.maxHits += modifier;
                else instance.maxHits = Math.max(1, instance.maxHits - modifier);
            } else if (slot == 21) {
                // Moves in 30-second steps, never below 30.
                if (click.isLeftClick()) instance.respawnSeconds += 30;
                else instance.respawnSeconds = Math.max(30, instance.respawnSeconds - 30);
            } else if (slot == 23) {
                instance.isPeacefulMode = !instance.isPeacefulMode;
            } else if (slot == 22) {
                openLootGUI(player, instance); return;
            } else if (slot == 24) {
                openVisualsPanel(player, instance); return;
            } else if (slot == 29) {
                List<String> auras = getConfig().getStringList("visuals.available-particles");
                if (auras == null || auras.isEmpty()) auras = Arrays.asList("ENCHANTED_HIT", "FLAME");
                int currentIndex = auras.indexOf(instance.auraType);
                // A current aura missing from the list counts as index 0, so a left click moves to
                // the second entry.
                if (currentIndex == -1) currentIndex = 0;
                if (click.isLeftClick()) currentIndex = (currentIndex + 1) % auras.size();
                else currentIndex = (currentIndex - 1 + auras.size()) % auras.size();
                instance.auraType = auras.get(currentIndex);
            } else if (slot == 30) {
                if (click.isLeftClick()) instance.isLaunchEnabled = !instance.isLaunchEnabled;
                else if (click.isRightClick()) instance.launchHeight = (instance.launchHeight % 10) + 1;
            }

            // Clicks on any other top slot also reach this point, saving unchanged values and
            // redrawing. Redrawing refreshes the lore with the new values.
            saveEventToConfig(instance);
            openAdminPanel(player, instance);
            return;
        }

        if (title.startsWith(fxTitlePrefix)) {
            event.setCancelled(true);
            if (event.getClickedInventory() != event.getView().getTopInventory()) return;
            String id = title.replace(fxTitlePrefix, "");
            ShulkerEventInstance instance = registry.get(id);
            if (instance == null) return;
            if (event.getSlot() == 49) { openAdminPanel(player, instance); return; }

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null) return;

            // Only shulker-box materials are accepted as skins.
            if (clicked.getType().name().endsWith("_SHULKER_BOX") || clicked.getType() == Material.SHULKER_BOX) {
                instance.boxType = clicked.getType();
                // While the event is waiting, the block is not replaced now; the next reset places
                // the new type.
                if (instance.location != null && !instance.isWaitingEvent) instance.location.getBlock().setType(instance.boxType);
                saveEventToConfig(instance);
                openVisualsPanel(player, instance);
            }
            return;
        }

        if (title.equals(lootEditorTitle)) {
            // Clicks in the admin's own inventory are left alone so items can be moved into the editor
            if (event.getClickedInventory() != event.getView().getTopInventory()) return;
            if (event.getSlot() == 49) {
                event.setCancelled(true);
                String id = adminEditingSession.get(player.getUniqueId());
                // Opening another inventory closes the editor, which fires the close handler that
                // saves the loot before the admin panel is shown.
                player.openInventory(Bukkit.createInventory(null, 9, "§fDummy"));
                if (id != null && registry.containsKey(id)) openAdminPanel(player, registry.get(id));
                return;
            }
            // The bottom control row cannot be changed.
            if (event.getSlot() >= 45) { event.setCancelled(true); return; }
            ItemStack clicked = event.getCurrentItem();
            // Clicks on empty slots are not cancelled, so the admin can put items there.
            if (clicked == null || clicked.getType() == Material.AIR) return;

            // Clicking an item changes its chance instead of picking it up, so existing items
            // cannot be taken out of the editor by clicking.
            event.setCancelled(true);
            int slot = event.getSlot();
            String id = adminEditingSession.get(player.getUniqueId());
            if (id == null) return;
            ShulkerEventInstance instance = registry.get(id);
            int currentChance = instance.lootChances.getOrDefault(slot, 100);
            // Steps of 5 between 5 and 100: a left click at 100 stays 100, and a right click at 10
            // gives 5, then stays 5.
            if (event.getClick().isLeftClick()) currentChance = Math.min(100, currentChance + 5);
            else if (event.getClick().isRightClick()) currentChance = Math.max(5, currentChance - 5);
            instance.lootChances.put(slot, currentChance);
            ItemStack refreshedItem = clicked.clone();
            stripEditorLore(refreshedItem);
            injectEditorLore(refreshedItem, currentChance);
            // Puts the item back with fresh lore; the close handler strips it again before saving.
            event.getInventory().setItem(slot, refreshedItem);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players may use the command, because every action opens a menu or waits for an
        // in-world click.
        if (!(sender instanceof Player player)) { sender.sendMessage("§cPlayers only."); return true; }
        // An empty permission string turns the admin check off.
        String adminPerm = getConfig().getString("permissions.admin-use", "shulkerevent.admin");
        if (!adminPerm.isEmpty() && !player.hasPermission(adminPerm)) {
            player.sendMessage(getConfig().getString("messages.no-permission", "§cNo permission.")); return true;
        }
        // Only create, setlocation and reload have their own branches. No arguments or any other word
        // opens the dashboard.
        if (args.length == 0) { openGlobalDashboard(player); return true; }
        String sub = args[0].toLowerCase();

        if (sub.equals("create")) {
            // A dot would split the id's config path, so such an id gets the usage line too.
            if (args.length < 2 || args[1].contains(".")) { player.sendMessage("§c/shulkerevent create <id>"); return true; }
            // Stored in lower case, which is the form every later lookup uses.
            String id = args[1].toLowerCase();
            if (registry.containsKey(id)) { player.sendMessage("§cAlready exists."); return true; }
            ShulkerEventInstance instance = new ShulkerEventInstance(id);
            registry.put(id, instance);
            // Saved at once with default values, so the event survives a reload even before it has
            // a location.
            saveEventToConfig(instance);
            player.sendMessage("§aCreated!"); return true;
        }
        if (sub.equals("setlocation")) {
            if (args.length < 2 || !registry.containsKey(args[1].toLowerCase())) { player.sendMessage("§c/shulkerevent setlocation <id>"); return true; }
            // The bind waits until the player next right-clicks a block.
            adminLocationSetupSession.put(player.getUniqueId(), args[1].toLowerCase());
            player.sendMessage("§6[!] Right-Click any block in the world to bind."); return true;
        }
        // Reload rebuilds every event. Bound blocks are reset and broadcast again, and any running
        // countdown or open vault state is dropped.
        if (sub.equals("reload")) { loadAllEventsData(); player.sendMessage(getConfig().getString("messages.plugin-reloaded", "§aReloaded!")); return true; }
        openGlobalDashboard(player); return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests only for the first argument, by case-insensitive prefix; later arguments get no
        // suggestions.
        if (args.length == 1) return Arrays.asList("create", "setlocation", "dashboard", "reload").stream().filter(s -> s.startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        return Collections.emptyList();
    }
}
