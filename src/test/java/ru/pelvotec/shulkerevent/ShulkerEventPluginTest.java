/*
 * Drives the plug-in end to end through org.bukkit.Server: each test starts a fresh server on a
 * JUnit temp folder, joins an op alex and a plain bob, creates event a, then feeds typed lines and
 * checks the printed output, the config.yml on disk, open inventories and world blocks. All output
 * goes through the static Server.out into one buffer, so text assertions see everything since
 * setup unless the test resets the buffer first. Shared helpers build common states: panel opens
 * event a's core panel, readyEvent configures and binds it, crack breaks it once with a pickaxe,
 * and edit imitates a hand edit followed by the reload command.
 */
package ru.pelvotec.shulkerevent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the stand-in server loads it, played with the lines a user types. */
class ShulkerEventPluginTest {
    /**
     * A new folder for each test, so no config.yml or saved event carries over from another test.
     */
    @TempDir
    File root;
    /**
     * Collects every printed line; tests check it with contains or endsWith, and reset() it when
     * only later output should count.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Set before start so messages printed while the plug-in enables are caught as well.
        Server.out = new PrintStream(printed, true, StandardCharsets.UTF_8);
        server = Server.start(root);
        // alex is op and bob is not, so bob's replies show what a player without permissions gets;
        // both are online to receive broadcasts.
        run("join alex op", "join bob", "alex /shulkerevent create a");
    }

    private void run(String... lines) {
        // Server.run throws IllegalArgumentException on a line it cannot read, so a mistyped line
        // fails the test instead of being skipped.
        for (String line : lines) server.run(line);
    }

    private String printed() { return printed.toString(StandardCharsets.UTF_8); }

    private File configFile() { return new File(root, "plugins/ShulkerEvent/config.yml"); }

    /**
     * Reads config.yml from disk each time, so assertions see only what the plug-in has actually
     * saved, not its in-memory state.
     */
    private FileConfiguration saved() throws IOException {
        FileConfiguration config = new FileConfiguration();
        config.load(configFile());
        return config;
    }

    /** A hand edit of config.yml, then the reload command. */
    private void edit(String path, Object value) throws IOException {
        FileConfiguration config = saved();
        config.set(path, value);
        config.save(configFile());
        // Without this reload the plug-in would keep its in-memory values and ignore the edited
        // file.
        run("alex /shulkerevent reload");
    }

    /**
     * Throws NullPointerException when the player has nothing open, since getOpenInventory then
     * gives null.
     */
    private Inventory open(String player) { return server.player(player).getOpenInventory().getTopInventory(); }

    private String title(String player) { return server.player(player).getOpenInventory().getTitle(); }

    private Material block(int x, int y, int z) { return server.getWorld("world").getBlockAt(x, y, z).getType(); }

    /**
     * With event a as the only event, slot 10 of the dashboard holds it, and clicking it opens its
     * core panel.
     */
    private void panel() { run("alex /shulkerevent", "alex click 10"); }

    /** Event a with durability 1 and two loot items, bound at 5 64 5. */
    private void readyEvent() {
        panel();
        // From the default 5, shift-right lowers durability by 10 and the floor stops it at 1;
        // slot 22 opens the loot editor, and closing it saves the two items.
        run("alex click 20 shift_right", "alex click 22", "alex put 0 DIAMOND 3", "alex put 1 EMERALD", "alex close");
        panel();
        // Slot 51 arms binding; the next right-click on a block binds the event there and places
        // its box.
        run("alex click 51", "alex rightclick 5 64 5");
    }

    /**
     * With durability 1, this single break is enough to crack the box.
     */
    private void crack() { run("bob hold DIAMOND_PICKAXE", "bob break 5 64 5"); }

    // Job 1
    @Test
    void startWritesConfigRegistersAllAndStopKeepsBlocks() throws Exception {
        // A non-empty broadcast-notification list shows the default config was written on the
        // first start.
        assertTrue(saved().getStringList("broadcast-notification").size() > 0);
        readyEvent();
        // stop only calls onDisable, so the checks below show the plug-in itself deletes its
        // holograms and cancels its tasks, while the placed box stays in the world.
        server.stop();
        assertTrue(printed().contains("[hologram shulker_event_a] deleted"));
        assertTrue(server.tasks.stream().allMatch(task -> task.cancelled));
        assertEquals(Material.PURPLE_SHULKER_BOX, block(5, 64, 5));

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        // The handler goes on before the second start so the plug-in's start-up log line is
        // caught.
        Logger.getLogger("ShulkerEvent").addHandler(handler);
        // Same root, so this server reads the config the first one saved, and Bukkit.server now
        // points at it.
        server = Server.start(root);
        handler.flush();
        assertTrue(log.toString().contains("ShulkerEvent Engine initialized successfully."));
        // The tasks list belongs to the new server, so exactly one task is scheduled on enable.
        assertEquals(1, server.tasks.size());
        // Players live in the old server, so alex joins again; the tab reply and Created! show the
        // command is registered on the new one.
        run("join alex op", "alex tab shulkerevent cr", "alex /shulkerevent create b");
        assertTrue(printed().contains("[alex] tab: [create]"));
        assertTrue(printed().contains("[alex] Created!"));
    }

    // Job 2
    @Test
    void createSavesLowerCaseIdAndRefusesMistakes() throws Exception {
        // Beta is stored as beta, so BETA collides; no id prints the usage; console is refused as
        // not a player and bob for lacking permission.
        run("alex /shulkerevent create Beta", "alex /shulkerevent create BETA", "alex /shulkerevent create",
                "console /shulkerevent create c", "bob /shulkerevent create d");
        // 5 is the durability every new event starts with.
        assertEquals(5, saved().getInt("events.beta.max-hits"));
        // The exact run of replies proves each of the five lines got one reply, in order.
        assertTrue(printed().contains("[alex] Created!\n[alex] Already exists.\n[alex] /shulkerevent create <id>\n"
                + "[console] Players only.\n[bob] No permission.\n"));
        assertFalse(saved().contains("events.c") || saved().contains("events.d"));
    }

    // Job 3, with the border jump at slot 35
    @Test
    void dashboardListsEveryEventOffTheBorder() {
        readyEvent();
        // Together with a this makes 23 events, enough to fill past the border columns between
        // dashboard rows.
        for (int i = 2; i <= 23; i++) run("alex /shulkerevent create e" + i);
        // The bare command, dashboard and an unknown word all lead to the same listing.
        for (String word : new String[] {"", " dashboard", " anything"}) {
            // Each variant's output is checked on its own.
            printed.reset();
            run("alex /shulkerevent" + word);
            assertTrue(printed().contains("Event: A\" [----------------------------, Durability: 1 hits, Cooldown: 300s, Zone Mode: Warzone, Location: 5, 64, 5"));
            assertTrue(printed().contains("Event: E23\" [----------------------------, Durability: 5 hits, Cooldown: 300s, Zone Mode: Warzone, Location: Not bound yet"));
        }
        Inventory dashboard = open("alex");
        // In a 9-wide grid slot 35 ends one row and 36 starts the next, both border glass; events
        // continue at 37 and 38.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, dashboard.getItem(35).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, dashboard.getItem(36).getType());
        assertTrue(dashboard.getItem(37).getType().name().endsWith("SHULKER_BOX"));
        assertTrue(dashboard.getItem(38).getType().name().endsWith("SHULKER_BOX"));
    }

    // Job 4
    @Test
    void tabCompletesTheFirstWord() {
        // With no word the command gets one empty string and all four subcommands are offered; RE
        // still matches reload, so case is ignored.
        run("alex tab shulkerevent", "alex tab shulkerevent RE");
        assertTrue(printed().contains("[alex] tab: [create, setlocation, dashboard, reload]\n[alex] tab: [reload]"));
    }

    // Jobs 5 and 6
    @Test
    void corePanelSettingsAreSavedAndShown() throws Exception {
        run("alex /shulkerevent", "alex click 10");
        assertEquals("§5§lCore: §da", title("alex"));
        // Durability goes 5 to 6 on left and to 16 on shift-left (+10); cooldown 300 to 330 on one
        // left click; 23 turns peaceful on; 29 moves the aura on to FLAME; 30 turns launch off and
        // a right click raises the height from 5 to 6; the click on alex's own slot 20 must change
        // nothing.
        run("alex click 20", "alex click 20 shift_left", "alex click 21", "alex click 23", "alex click 29", "alex click 30",
                "alex click 30 right", "alex click own 20");
        FileConfiguration config = saved();
        assertEquals(16, config.getInt("events.a.max-hits"));
        assertEquals(330, config.getInt("events.a.respawn-time-seconds"));
        assertTrue(config.getBoolean("events.a.peaceful-mode", false));
        assertEquals("FLAME", config.getString("events.a.aura-type", null));
        assertFalse(config.getBoolean("events.a.launch-enabled", true));
        assertEquals(6, config.getInt("events.a.launch-height"));
        // The panel's lore is redrawn after each click, not only on reopening.
        assertTrue(open("alex").getItem(20).getItemMeta().getLore().contains("§7Current Status: §e16 hits required"));
        // Slot 49 leads back to the dashboard.
        run("alex click 49");
        assertEquals("§0Event Registry Master Dashboard", title("alex"));
    }

    @Test
    void durabilityAndCooldownHaveFloors() throws Exception {
        panel();
        // 5 minus 10 stops at 1, and a further right click on 1 stays at 1.
        run("alex click 20 shift_right", "alex click 20 right");
        // Ten steps of 30 from 300 would reach 0; the floor keeps the cooldown at 30.
        for (int i = 0; i < 10; i++) run("alex click 21 right");
        assertEquals(1, saved().getInt("events.a.max-hits"));
        assertEquals(30, saved().getInt("events.a.respawn-time-seconds"));
    }

    @Test
    void auraWrapsBothWaysAndLaunchHeightCycles() throws Exception {
        panel();
        // Right from the first aura, ENCHANTED_HIT, wraps backward to WITCH, the last one in the
        // plug-in's list.
        run("alex click 29 right");
        assertEquals("WITCH", saved().getString("events.a.aura-type", null));
        run("alex click 29");
        assertEquals("ENCHANTED_HIT", saved().getString("events.a.aura-type", null));
        // Five steps of 1 from the default 5 reach the top, 10.
        for (int i = 0; i < 5; i++) run("alex click 30 right");
        assertEquals(10, saved().getInt("events.a.launch-height"));
        // One more step past 10 wraps to 1.
        run("alex click 30 right");
        assertEquals(1, saved().getInt("events.a.launch-height"));
    }

    // Job 7
    @Test
    void bindingPlacesTheBoxAndTellsEveryone() throws Exception {
        readyEvent();
        // The hologram shows remaining hits over the maximum, here 1/1.
        assertTrue(printed().contains("[hologram shulker_event_a] line 1: Durability: 1/1"));
        printed.reset();
        panel();
        // Rebinding an event that already has a box moves it rather than adding a second one.
        run("alex click 51", "alex rightclick 7 60 -2");
        assertEquals(Material.AIR, block(5, 64, 5));
        assertEquals(Material.PURPLE_SHULKER_BOX, block(7, 60, -2));
        // The hologram stands at the block centre and 2.5 higher: 7+0.5, 60+2.5, -2+0.5.
        assertTrue(printed().contains("[hologram shulker_event_a] moves to world 7.5 62.5 -1.5"));
        // bob, who did nothing, still gets the announcement with world, coordinates and zone, plus
        // a level-up sound.
        assertTrue(printed().contains("[bob] [!] A Mystic Shulker (a) has appeared!\n[bob] World: world at 7, 60, -2\n"
                + "[bob] Zone: WARZONE\n[bob] hears ENTITY_PLAYER_LEVELUP"));
        // The saved location is the block corner, without the hologram's offsets.
        assertEquals(new Location(server.getWorld("world"), 7, 60, -2), saved().getLocation("events.a.location"));
    }

    // Job 8
    @Test
    void deleteRemovesEverything() throws Exception {
        readyEvent();
        panel();
        // Slot 47 of the core panel deletes the event: box, hologram and config entry.
        run("alex click 47");
        assertEquals(Material.AIR, block(5, 64, 5));
        assertTrue(printed().contains("[hologram shulker_event_a] deleted"));
        assertFalse(saved().contains("events.a"));
        // After deletion the old spot is plain ground again and the id a can be reused.
        run("bob hold DIAMOND_PICKAXE", "bob break 5 64 5", "alex /shulkerevent create a");
        // endsWith shows the break was an ordinary one: no plug-in message came between it and
        // Created!.
        assertTrue(printed().endsWith("[world] block 5 64 5 is now AIR\n[alex] Created!\n"));
    }

    // Job 9
    @Test
    void skinDesignerChangesThePlacedBox() throws Exception {
        readyEvent();
        panel();
        server.player("alex").getInventory().setItem(0, new ItemStack(Material.RED_SHULKER_BOX));
        // Slot 24 opens the skin designer; clicking a box in alex's own inventory does not pick a
        // skin, so the block stays purple.
        run("alex click 24", "alex click own 0");
        assertEquals(Material.PURPLE_SHULKER_BOX, block(5, 64, 5));
        // Slot 11 of the designer picks the plain shulker box: it is saved, the placed block
        // changes at once, and the designer stays open.
        run("alex click 11");
        assertEquals("§5§lSkins: §da", title("alex"));
        assertEquals(Material.SHULKER_BOX, block(5, 64, 5));
        assertEquals("SHULKER_BOX", saved().getString("events.a.box-type", null));
        // The chosen skin carries exactly one lore line marking it as selected.
        assertEquals(List.of("§a⚡ SELECTED ACTIVE ⚡"), open("alex").getItem(11).getItemMeta().getLore());
        run("alex click 49");
        assertEquals("§5§lCore: §da", title("alex"));
    }

    // Job 10, with the chance clamp
    @Test
    void lootEditorKeepsItemsAndChances() throws Exception {
        panel();
        // A right click on slot 0 lowers DIAMOND's chance from 100 to 95, while the left click on
        // slot 1 leaves EMERALD at 100, as saved below; clicks on filled slots do not take the
        // items.
        run("alex click 22", "alex put 0 DIAMOND 3", "alex put 1 EMERALD", "alex click 0 right", "alex click 1");
        assertEquals(Material.DIAMOND, open("alex").getItem(0).getType());
        assertTrue(open("alex").getItem(0).getItemMeta().getLore().contains("§dDrop Probability: §e95%"));
        // Slot 49 saves the editor and returns to the core panel.
        run("alex put 2 GOLD_INGOT", "alex click 49");
        assertEquals("§5§lCore: §da", title("alex"));
        FileConfiguration config = saved();
        List<?> loot = config.getList("events.a.loot");
        // All 45 editor slots are saved, empty ones as AIR, so list indexes match slot numbers.
        assertEquals(45, loot.size());
        assertEquals(Material.DIAMOND, ((ItemStack) loot.get(0)).getType());
        // The probability lore is only shown in the editor and is not saved into the item.
        assertFalse(((ItemStack) loot.get(0)).hasItemMeta() && ((ItemStack) loot.get(0)).getItemMeta().hasLore());
        assertEquals(Material.GOLD_INGOT, ((ItemStack) loot.get(2)).getType());
        assertEquals(Material.AIR, ((ItemStack) loot.get(3)).getType());
        // Chances are kept under the slot index, apart from the items.
        assertEquals(95, config.getInt("events.a.loot-chances.0"));
        assertEquals(100, config.getInt("events.a.loot-chances.1"));

        run("alex click 22");
        // Twenty steps of 5 from 95 would go below zero; the floor is 5.
        for (int i = 0; i < 20; i++) run("alex click 0 right");
        assertTrue(open("alex").getItem(0).getItemMeta().getLore().contains("§dDrop Probability: §e5%"));
        // Closing the editor saves it too, not only slot 49.
        run("alex close");
        assertEquals(5, saved().getInt("events.a.loot-chances.0"));
    }

    // Job 11, with the checked mistakes
    @Test
    void miningNeedsAPickaxeAndUnlocksAtMaxHits() {
        panel();
        // Three right clicks take durability from 5 to 2; bob stands 3 blocks from the box, first
        // bare-handed, then with an iron pickaxe.
        run("alex click 20 right", "alex click 20 right", "alex click 20 right", "alex click 51", "alex rightclick 5 64 5",
                "bob goto world 5 64 8", "bob break 5 64 5", "bob hold IRON_PICKAXE", "bob break 5 64 5");
        // A break without a pickaxe is refused before it counts as a hit.
        assertTrue(printed().contains("[bob] [!] Use a Pickaxe!\n[bob] break cancelled\n"));
        assertTrue(printed().contains("[hologram shulker_event_a] line 1: Durability: 1/2\n[bob] [!] Progress: 1/2\n[bob] break cancelled"));
        printed.reset();
        // The second hit reaches 2/2: the box stays in place instead of breaking.
        run("bob break 5 64 5");
        assertEquals(Material.PURPLE_SHULKER_BOX, block(5, 64, 5));
        assertTrue(printed().contains("[bob] hears UI_TOAST_CHALLENGE_COMPLETE"));
        // alex, at the join spot 0 64 0, is about 7.07 blocks from the box and is not launched,
        // while bob at 3 blocks is.
        assertTrue(printed().contains("[bob] is launched with velocity Vector[x=0.0, y=1.2"));
        assertFalse(printed().contains("[alex] is launched"));
        assertTrue(printed().contains("[bob] The Shulker has been cracked!"));
        assertTrue(printed().contains("line 1: CRACKED! (Right-Click to open)"));
    }

    @Test
    void withoutPermissionNeitherMiningNorOpening() throws Exception {
        readyEvent();
        // With the admin permission required for mining, bob, not op, is refused.
        edit("permissions.player-mine-shulker", "shulkerevent.admin");
        crack();
        assertTrue(printed().endsWith("[bob] [!] No permission!\n[bob] break cancelled\n"));
        edit("permissions.player-open-vault", "shulkerevent.admin");
        // alex as op cracks the box, and bob still cannot open it.
        run("alex break 5 64 5", "bob rightclick 5 64 5");
        assertTrue(printed().endsWith("[bob] [!] No permission!\n"));
        assertNull(server.player("bob").getOpenInventory());
    }

    // Job 12
    @Test
    void vaultOpensOnlyWhenCrackedAndIsShared() {
        readyEvent();
        // Before the box is cracked a right-click opens nothing.
        run("bob rightclick 5 64 5");
        assertNull(server.player("bob").getOpenInventory());
        crack();
        run("bob rightclick 5 64 5", "alex rightclick 5 64 5");
        assertEquals("§dMystic Shulker Vault", title("bob"));
        // Both players share the very same vault inventory.
        assertSame(open("bob"), open("alex"));
    }

    @Test
    void lootRollAppliesEconomyCutThenSlotChance() throws Exception {
        readyEvent();
        FileConfiguration config = saved();
        // Economy cut 0 and chance 0 for slot 1 leave only the diamonds able to appear.
        config.set("shulker.economy-cut-chance", 0);
        config.set("events.a.loot-chances.1", 0);
        config.save(configFile());
        run("alex /shulkerevent reload");
        crack();
        run("bob rightclick 5 64 5");
        List<Material> rolled = java.util.Arrays.stream(open("bob").getContents()).filter(java.util.Objects::nonNull).map(ItemStack::getType).toList();
        // The 3 diamonds come out as a single stack.
        assertEquals(List.of(Material.DIAMOND), rolled);

        // edit reloads, and cracking again rolls the loot anew.
        edit("events.a.loot-chances.1", 100);
        crack();
        run("bob rightclick 5 64 5");
        assertEquals(2, java.util.Arrays.stream(open("bob").getContents()).filter(java.util.Objects::nonNull).count());

        // A cut of 100 empties the roll whatever the slot chances are, so the cut is applied
        // first.
        edit("shulker.economy-cut-chance", 100);
        crack();
        run("bob rightclick 5 64 5");
        assertTrue(java.util.Arrays.stream(open("bob").getContents()).allMatch(java.util.Objects::isNull));
    }

    // Job 13, with the countdown text
    @Test
    void closingAnEmptiedVaultEndsTheEventUntilTheCooldown() throws Exception {
        readyEvent();
        edit("shulker.economy-cut-chance", 0);
        crack();
        run("bob rightclick 5 64 5");
        Inventory vault = open("bob");
        // Closing with loot left does not end the event, and the vault can be reopened.
        run("bob close", "bob rightclick 5 64 5");
        assertFalse(printed().contains("officially ended"));
        // Takes every item so the vault is empty when closed.
        for (int slot = 0; slot < 54; slot++) if (vault.getItem(slot) != null) run("bob take " + slot);
        printed.reset();
        run("bob close");
        assertTrue(printed().contains("[bob] The Shulker Event has officially ended!"));
        // 176 s is 3520 ticks; the 300 s cooldown minus 175 s leaves 125 s, shown as 02:05.
        run("wait 176");
        assertTrue(printed().contains("line 1: Next event in: 05:00"));
        assertTrue(printed().contains("line 1: Next event in: 02:05\n"));
        assertTrue(printed().contains("line 2: [ COOLDOWN ]"));
        printed.reset();
        // 125 more seconds pass the 300 s mark, so the box is placed again at full durability and
        // announced.
        run("wait 125");
        assertTrue(printed().contains("[world] block 5 64 5 is now PURPLE_SHULKER_BOX\n[hologram shulker_event_a] line 1: Durability: 1/1"));
        assertTrue(printed().contains("[bob] [!] A Mystic Shulker (a) has appeared!"));
        // The new box is uncracked again, so right-clicking opens nothing.
        run("bob rightclick 5 64 5");
        assertNull(server.player("bob").getOpenInventory());
    }

    // Job 14
    @Test
    void peacefulZoneStopsPlayerDamageNearTheBox() {
        readyEvent();
        panel();
        // Slot 23 turns peaceful on: alex at the box is protected, but not 26 blocks away at z 31,
        // nor at the same coordinates in another world.
        run("alex click 23", "bob hit alex", "alex goto world 5 64 31", "bob hit alex", "alex goto nether 5 64 5", "bob hit alex");
        assertTrue(printed().contains("[bob] hits alex: damage cancelled\n[bob] hits alex: damage dealt\n[bob] hits alex: damage dealt\n"));
        // Peaceful off again lets damage through at the box.
        run("alex goto world 5 64 5", "alex click 23", "bob hit alex");
        assertTrue(printed().endsWith("[bob] hits alex: damage dealt\n"));
    }

    // Job 15
    @Test
    void auraShowsOnlyWhileCracked() throws Exception {
        readyEvent();
        panel();
        // Peaceful is on, yet no particles appear before cracking.
        run("alex click 23", "wait 1");
        World world = server.getWorld("world");
        assertTrue(world.particles.isEmpty());
        crack();
        world.particles.clear();
        run("wait 1");
        // Peaceful adds 4 hearts beside the 20-particle aura each run.
        assertEquals(4, world.particles.get(Particle.HEART));
        assertEquals(20, world.particles.get(Particle.ENCHANTED_HIT));
        // An unknown aura name falls back to ENCHANTED_HIT, and with peaceful off the hearts stop.
        edit("events.a.aura-type", "bogus");
        edit("events.a.peaceful-mode", false);
        crack();
        world.particles.clear();
        run("wait 1");
        assertEquals(java.util.Map.of(Particle.ENCHANTED_HIT, 20), world.particles);
    }

    // Job 16, with loot, chances and location surviving a restart
    @Test
    void reloadReadsHandEditsAndRestartKeepsEverything() throws Exception {
        readyEvent();
        panel();
        // A right click on slot 1 lowers EMERALD's chance to 95.
        run("alex click 22", "alex click 1 right", "alex close");
        printed.reset();
        // Reload deletes and recreates the hologram, which then shows the edited 9/9.
        edit("events.a.max-hits", 9);
        assertTrue(printed().contains("[hologram shulker_event_a] deleted"));
        assertTrue(printed().contains("[hologram shulker_event_a] line 1: Durability: 9/9"));
        assertTrue(printed().endsWith("[alex] Reloaded!\n"));

        server.stop();
        server = Server.start(root);
        // start sets Bukkit.server to the new server, which Location.deserialize uses to look up
        // the saved world.
        assertSame(server, Bukkit.server);
        run("join alex op");
        panel();
        run("alex click 22");
        // Items, chances and the location below all come from config.yml alone, since nothing else
        // survives the restart.
        assertTrue(open("alex").getItem(0).getItemMeta().getLore().contains("§dDrop Probability: §e100%"));
        assertEquals(Material.EMERALD, open("alex").getItem(1).getType());
        assertTrue(open("alex").getItem(1).getItemMeta().getLore().contains("§dDrop Probability: §e95%"));
        run("alex /shulkerevent");
        assertTrue(printed().contains("Durability: 9 hits, Cooldown: 300s, Zone Mode: Warzone, Location: 5, 64, 5"));
    }
}
