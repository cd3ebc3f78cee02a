// Stand-in for the Minecraft server that hosts the plug-in: it loads the plug-in jar as a server
// does (plugin.yml's main class and commands), registers the stand-in economy with Vault's
// services, and takes console lines that let a person act as players. Not a game server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements BukkitScheduler, ServicesManager, PluginManager {
    private record Handler(Listener listener, Method method) {
    }

    private record Task(long due, Runnable runnable) {
    }

    private final PrintStream out;
    private final StandInEconomy economy = new StandInEconomy();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public StandInServer(PrintStream out, boolean withEconomy) {
        this.out = out;
        if (withEconomy) {
            services.put(Economy.class, economy);
        }
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml from the loader, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        // Only each command's usage is read and onLoad is never called, unlike Bukkit, which also
        // registers command aliases and calls onLoad before onEnable.
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        if (declared != null) {
            declared.forEach((name, command) ->
                    commands.put(name, new PluginCommand(command == null ? null : (String) command.get("usage"))));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public StandInPlayer getOnlinePlayer(UUID id) {
        return players.values().stream().filter(p -> p.online && p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public StandInPlayer getOnlinePlayer(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    @Override
    public <T> T load(Class<T> service) {
        return service.cast(services.get(service));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, unlike Bukkit, which also takes non-public handlers
        // declared in the listener class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // Ticks advance only on a wait line, so a task runs only after enough ticks are waited,
        // unlike Bukkit's clock of about 20 ticks a second.
        tasks.add(new Task(tick + delay, task));
        return new BukkitTask() {
        };
    }

    private void fire(Object event) throws Exception {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                handler.method().invoke(handler.listener(), event);
            }
        }
    }

    /** Runs one console line; see the README for the lines it takes. */
    public void run(String line) throws Exception {
        line = line.trim();
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            StandInPlayer player = getOnlinePlayer(line.substring(0, colon));
            String text = line.substring(colon + 2);
            if (player == null) {
                out.println(line.substring(0, colon) + " is not online");
            } else if (text.startsWith("/")) {
                command(player, text.substring(1));
            } else {
                AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, text);
                // Fired on the console thread, unlike Bukkit, which fires this event off the main
                // server thread.
                fire(chat);
                if (!chat.isCancelled()) {
                    for (StandInPlayer other : players.values()) {
                        if (other.online) {
                            other.sendMessage("<" + player.getName() + "> " + text);
                        }
                    }
                }
            }
            return;
        }
        if (line.startsWith("/")) {
            command(message -> out.println("[CONSOLE] " + ChatColor.stripColor(message)), line.substring(1));
            return;
        }
        String[] words = line.split("\\s+");
        StandInPlayer player = words.length > 1 ? players.get(words[1].toLowerCase()) : null;
        // Join and quit fire no PlayerJoinEvent or PlayerQuitEvent, unlike Bukkit.
        if (words[0].equals("join")) {
            if (player == null) {
                player = new StandInPlayer(words[1], out);
                players.put(words[1].toLowerCase(), player);
            }
            player.online = true;
            if (words.length > 2) {
                economy.setBalance(player, Double.parseDouble(words[2]));
            }
            out.println(player.getName() + " joined the game");
        } else if (words[0].equals("wait") && words.length > 1) {
            for (long end = tick + Long.parseLong(words[1]); tick < end; ) {
                tick++;
                for (Task task : new ArrayList<>(tasks)) {
                    if (task.due() <= tick) {
                        tasks.remove(task);
                        task.runnable().run();
                    }
                }
            }
        } else if (player == null) {
            out.println(words.length > 1 ? "No player " + words[1] : "Unknown line: " + line);
        } else if (words[0].equals("quit")) {
            player.online = false;
            player.open = null;
            out.println(player.getName() + " left the game");
        } else if (words[0].equals("click") && words.length > 2) {
            click(player, Integer.parseInt(words[2]));
        } else if (words[0].equals("look")) {
            player.look();
        } else if (words[0].equals("balance")) {
            out.println("[" + player.getName() + "] balance " + economy.getBalance(player));
        } else {
            out.println("Unknown line: " + line);
        }
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void click(StandInPlayer player, int slot) throws Exception {
        StandInInventory top = player.open;
        if (top == null) {
            player.look();
            return;
        }
        // With no player inventory below the top one, an out-of-range slot gets a null clicked
        // inventory, as a click outside the window does in Bukkit.
        InventoryClickEvent click = new InventoryClickEvent(player, top, slot >= 0 && slot < top.size() ? top : null, slot);
        fire(click);
        ItemStack item = click.getClickedInventory() == null ? null : top.getItem(slot);
        // An uncancelled click just removes the item, unlike Bukkit, which moves it to the cursor.
        if (!click.isCancelled() && item != null) {
            top.setItem(slot, null);
            out.println("[" + player.getName() + "] takes " + item.getType() + " from slot " + slot);
        }
    }

    /** java -jar stubs.jar PLUGIN.jar [--no-economy], then console lines on standard input. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        if (args.length == 0) {
            System.out.println("Usage: java -jar stubs.jar PLUGIN.jar [--no-economy]");
            return;
        }
        StandInServer server = new StandInServer(System.out, !Arrays.asList(args).contains("--no-economy"));
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                StandInServer.class.getClassLoader());
        server.load(loader);
        System.out.println("Server ready; type console lines, or end input to stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                server.run(line);
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
        }
    }
}
