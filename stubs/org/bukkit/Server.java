/*
 * Stand-in for the Minecraft server (Bukkit), which cannot be had here. It loads the plug-in as a
 * server does (plugin.yml from the classpath, then onEnable), keeps the players, worlds, listeners,
 * commands and the tick scheduler, and prints what players would see or hear, naming the player.
 * main() plays it from typed lines (see README.md); tests call run() with the same lines.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
    static final String VERBS = "join NAME [op] | NAME /COMMAND WORDS | console /COMMAND WORDS | NAME tab COMMAND WORD"
            + " | NAME click [own] SLOT [left|right|shift_left|shift_right] | NAME put SLOT MATERIAL [AMOUNT] | NAME take SLOT"
            + " | NAME close | NAME hold MATERIAL | NAME goto WORLD X Y Z | NAME rightclick|leftclick|break X Y Z"
            + " | NAME hit OTHER | wait SECONDS | stop";
    public static PrintStream out = System.out;

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private Map<String, Object> description;
    private JavaPlugin plugin;
    public final List<BukkitRunnable> tasks = new ArrayList<>();
    public long tick;
    final CommandSender console = message -> say("console", message);

    public static void say(String who, String text) {
        out.println("[" + who + "] " + text.replaceAll("§.", ""));
    }

    /** Reads plugin.yml, creates its main class with the data folder plugins/NAME/ under root, enables it. */
    public static Server start(File root) throws ReflectiveOperationException {
        Server server = new Server();
        Bukkit.server = server;
        server.description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) server.description.get("name");
        for (Object command : ((Map<?, ?>) server.description.getOrDefault("commands", Map.of())).keySet()) {
            server.commands.put((String) command, new PluginCommand((String) command));
        }
        server.plugin = (JavaPlugin) Class.forName((String) server.description.get("main")).getDeclaredConstructor().newInstance();
        server.plugin.init(server, name, new File(root, "plugins/" + name));
        // Only onEnable is called here, while Bukkit calls onLoad before it.
        server.plugin.onEnable();
        return server;
    }

    public void stop() {
        // Only onDisable runs; Bukkit also cancels a disabled plug-in's tasks and unregisters its
        // listeners, which this stub leaves to the plug-in.
        plugin.onDisable();
        say("server", "stopped");
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    /** A world named for the first time is made. */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    /** Whether plugin.yml gives this permission to everyone (default: true). */
    public boolean isDefaultPermission(String permission) {
        Object declared = ((Map<?, ?>) description.getOrDefault("permissions", Map.of())).get(permission);
        return declared instanceof Map<?, ?> map && Boolean.TRUE.equals(map.get("default"));
    }

    public Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " has joined");
        return player;
    }

    /** Performs one typed line; throws IllegalArgumentException when it cannot be read. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (w[0].equals("join")) {
                Player player = new Player(w[1], w.length > 2 && w[2].equals("op"), new Location(getWorld("world"), 0, 64, 0));
                players.put(w[1], player);
                say(w[1], "joins " + player.getLocation());
                return;
            }
            if (w[0].equals("wait")) {
                for (long i = Math.round(Double.parseDouble(w[1]) * 20); i > 0; i--) tick();
                return;
            }
            if (w[1].startsWith("/")) {
                String[] words = line.trim().substring(line.indexOf('/') + 1).split("\\s+");
                PluginCommand command = commands.get(words[0].toLowerCase());
                CommandSender sender = w[0].equals("console") ? console : player(w[0]);
                if (command == null) sender.sendMessage("Unknown command.");
                else command(() -> command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length)));
                return;
            }
            Player p = player(w[0]);
            switch (w[1]) {
                case "tab" -> {
                    PluginCommand command = commands.get(w[2]);
                    if (command == null) throw new IllegalArgumentException("no command " + w[2]);
                    command(() -> say(w[0], "tab: " + command.tabComplete(p, w[2], w.length > 3 ? Arrays.copyOfRange(w, 3, w.length) : new String[] {""})));
                }
                case "click" -> {
                    int at = w[2].equals("own") ? 3 : 2;
                    click(p, at == 3, Integer.parseInt(w[at]), w.length > at + 1 ? ClickType.valueOf(w[at + 1].toUpperCase()) : ClickType.LEFT, null);
                }
                case "put" -> click(p, false, Integer.parseInt(w[2]), ClickType.LEFT,
                        new ItemStack(Material.valueOf(w[3].toUpperCase()), w.length > 4 ? Integer.parseInt(w[4]) : 1));
                case "take" -> click(p, false, Integer.parseInt(w[2]), ClickType.LEFT, null);
                case "close" -> p.closeInventory();
                case "hold" -> p.getInventory().mainHand = new ItemStack(Material.valueOf(w[2].toUpperCase()));
                case "goto" -> p.location = new Location(getWorld(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                case "rightclick", "leftclick" -> pluginManager.callEvent(new PlayerInteractEvent(p,
                        w[1].equals("rightclick") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, blockAt(p, w)));
                case "break" -> {
                    Block block = blockAt(p, w);
                    BlockBreakEvent event = new BlockBreakEvent(block, p);
                    pluginManager.callEvent(event);
                    if (event.isCancelled()) say(w[0], "break cancelled");
                    else block.setType(Material.AIR);
                }
                case "hit" -> {
                    EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(p, player(w[2]));
                    pluginManager.callEvent(event);
                    say(w[0], "hits " + w[2] + (event.isCancelled() ? ": damage cancelled" : ": damage dealt"));
                }
                default -> throw new IllegalArgumentException("unknown verb " + w[1]);
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("missing words", e);
        }
    }

    /** A plug-in's command that throws is reported, as a server does, and the run goes on. */
    private static void command(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            say("server", "command threw " + e);
        }
    }

    private Block blockAt(Player p, String[] w) {
        return p.getLocation().getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
    }

    /** A click on a slot of the open inventory, or of the player's own (which moves nothing), with an item on the cursor or none. */
    private void click(Player p, boolean own, int slot, ClickType type, ItemStack cursor) {
        InventoryView view = p.getOpenInventory();
        if (view == null) throw new IllegalArgumentException(p.getName() + " has no inventory open");
        Inventory top = view.getTopInventory();
        Inventory clicked = own ? p.getInventory() : top;
        InventoryClickEvent event = new InventoryClickEvent(view, clicked, slot, type, p);
        pluginManager.callEvent(event);
        ItemStack there = clicked.getItem(slot);
        if (event.isCancelled() || own) {
            if (p.getOpenInventory() == view) say(p.getName(), "slot " + slot + ": " + there);
        } else if (cursor != null && there == null) {
            // Only an empty slot takes a put and only a filled one gives a take; any other case
            // moves nothing in this stub, where a server would swap or stack the items.
            top.setItem(slot, cursor);
            say(p.getName(), "puts " + cursor + " into slot " + slot);
        } else if (cursor == null && there != null) {
            top.setItem(slot, null);
            p.getInventory().add(there);
            say(p.getName(), "takes " + there + " from slot " + slot);
        }
    }

    /** One tick: every task that is due runs; a task that throws is reported, as a server logs it. */
    public void tick() {
        tick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > tick) continue;
            task.nextRun += task.period;
            try {
                task.run();
            } catch (RuntimeException e) {
                say("server", "task threw " + e);
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public static void main(String[] args) throws Exception {
        Server server = start(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            try {
                server.run(line);
            } catch (IllegalArgumentException e) {
                say("server", "cannot read '" + line.trim() + "' (" + e.getMessage() + "); verbs: " + VERBS);
            }
            for (World world : server.worlds.values()) world.reportParticles();
        }
        server.stop();
    }
}
