// Stand-in for the Bukkit server, folded with its PluginManager and ServicesManager, and a short
// console host: it loads one plug-in, enables it and runs the lines it is given.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private final File folder;
	private final PrintStream out;
	private final CommandSender console;
	private final List<World> worlds = Arrays.asList(new World("world"));
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, JavaPlugin> plugins = new HashMap<String, JavaPlugin>();
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<Class<?>, RegisteredServiceProvider<?>>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final JavaPlugin plugin;

	/**
	 * Loads and enables the plug-in at pluginUrl, a jar or a folder holding plugin.yml; with vault, a
	 * Vault plug-in and a Permission provider stand beside it. Known players are kept in
	 * players.yml and the plug-in's data in plugins/<name>, both under folder.
	 */
	public Server(File folder, final PrintStream out, URL pluginUrl, boolean vault) throws Exception {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
		console = new CommandSender() {
			@Override
			public void sendMessage(String message) {
				out.println(message);
			}

			@Override
			public boolean hasPermission(String permission) {
				return true;
			}
		};
		YamlConfiguration known = YamlConfiguration.loadConfiguration(new File(folder, "players.yml"));
		for (String name : known.getKeys(false)) {
			getOfflinePlayer(name).banned = known.getBoolean(name + ".banned");
			getOfflinePlayer(name).permissions.addAll(known.getStringList(name + ".permissions"));
		}
		if (vault) {
			plugins.put("Vault", new JavaPlugin());
			services.put(Permission.class, new RegisteredServiceProvider<Permission>(new Permission()));
		}
		// Child first, so that each server has the plug-in's own classes and static state, as each
		// plug-in has its own class loader in Bukkit.
		URLClassLoader loader = new URLClassLoader(new URL[] { pluginUrl }, Server.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded != null) {
						return loaded;
					}
					try {
						return findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		YamlConfiguration description;
		try (Reader reader = new InputStreamReader(loader.findResource("plugin.yml").openStream(),
				StandardCharsets.UTF_8)) {
			description = YamlConfiguration.loadConfiguration(reader);
		}
		plugin = loader.loadClass(description.getString("main")).asSubclass(JavaPlugin.class)
				.getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getString("name")));
		plugins.put(description.getString("name"), plugin);
		// onLoad is never called here; Bukkit calls it before onEnable.
		plugin.onEnable();
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** The known player of that name in any case, or a new one. */
	public Player getOfflinePlayer(String name) {
		if (!players.containsKey(name.toLowerCase())) {
			players.put(name.toLowerCase(), new Player(name, Player.offlineUUID(name), out));
		}
		return players.get(name.toLowerCase());
	}

	public Player getOfflinePlayer(UUID uuid) {
		for (Player player : players.values()) {
			if (player.getUniqueId().equals(uuid)) {
				return player;
			}
		}
		return new Player(null, uuid, out);
	}

	public List<Player> getOnlinePlayers() {
		List<Player> online = new ArrayList<Player>();
		for (Player player : players.values()) {
			if (player.online) {
				online.add(player);
			}
		}
		return online;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public Server getPluginManager() {
		return this;
	}

	public Server getServicesManager() {
		return this;
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	/**
	 * The plugin argument is ignored here; Bukkit files each listener under its plugin.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}

	/** The first word names the command: one of the plug-in's, or ban <name>. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		// Only declared names match here, case-sensitively; Bukkit's command map also ignores case
		// and knows aliases.
		Command command = plugin.getCommand(words[0]);
		if (command != null) {
			return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		if (words[0].equals("ban") && words.length == 2) {
			getOfflinePlayer(words[1]).banned = true;
			sender.sendMessage("Banned " + words[1]);
			return true;
		}
		sender.sendMessage("Unknown command: " + line);
		return false;
	}

	/** Runs one console line: join, as, quit, or a command; false for stop. */
	public boolean handle(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split(" ");
		if (words[0].equals("stop")) {
			return false;
		} else if (words[0].equals("join")) {
			Player player = getOfflinePlayer(words[1]);
			player.address = InetSocketAddress.createUnresolved(words[2], 25565);
			player.permissions.clear();
			player.permissions.addAll(Arrays.asList(words).subList(3, words.length));
			player.online = true;
			out.println(words[1] + " joined from " + words[2]);
			PlayerJoinEvent event = new PlayerJoinEvent(player);
			// Handlers run in reflection order here; Bukkit orders them by EventPriority.
			for (Listener listener : listeners) {
				for (Method method : listener.getClass().getMethods()) {
					if (method.isAnnotationPresent(EventHandler.class)
							&& method.getParameterTypes()[0] == PlayerJoinEvent.class) {
						method.invoke(listener, event);
					}
				}
			}
		} else if (words[0].equals("as")) {
			dispatchCommand(getOfflinePlayer(words[1]), line.trim().split(" ", 3)[2]);
		} else if (words[0].equals("quit")) {
			getOfflinePlayer(words[1]).online = false;
		} else {
			dispatchCommand(console, line.trim());
		}
		return true;
	}

	/** Disables the plug-in and saves the known players. */
	public void stop() throws IOException {
		plugin.onDisable();
		YamlConfiguration known = new YamlConfiguration();
		for (Player player : players.values()) {
			known.set(player.getName() + ".banned", player.banned);
			known.set(player.getName() + ".permissions", new ArrayList<String>(player.permissions));
		}
		known.save(new File(folder, "players.yml"));
	}

	/** java -jar stubs.jar <plug-in jar> [vault] */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out, new File(args[0]).toURI().toURL(),
				args.length > 1 && args[1].equals("vault"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line = in.readLine();
		while (line != null && server.handle(line)) {
			line = in.readLine();
		}
		server.stop();
	}

}
