/*
 * Bukkit plugin entry point that wires the other parts together on enable and saves state on
 * disable. onEnable hooks Vault's permission service when it can, registers the event listener,
 * writes config defaults, loads lang.yml, builds the subcommands and binds the /alts executor.
 * LangManager must be initialized before the subcommands are built, because their constructors
 * read their descriptions through it. hasPerm gives every command one permission check that works
 * with or without Vault.
 */
package me.TalraVik.AltsRevealer;

import me.TalraVik.AltsRevealer.cmds.MainCommand;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Vault permission provider. It stays null when Vault or a provider is missing; hasPerm then
	 * uses Bukkit's own checks, and SearchCommand never marks an account as allowed.
	 */
	public Permission perm;
	public ConfigManager cfgm;

	public static void log(String message) {
		Bukkit.getConsoleSender()
				.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&eAltsRevealer&7] &r" + message));
	}

	public static void printError(String type, String msg) {
		log("&4==================================================");
		log("&4= &cAltsRevealer has encountered an error!&4 =");
		log("&4==================================================");
		log("&cIf you can't solve this problem by yourself, contact ExampleDev the developer.");
		log("&cError Type: &e" + type);
		log("&cError Message: &e" + msg);
	}

	/**
	 * Returns true only when the Vault plugin is loaded and the services manager yields a non-null
	 * provider. Each failing step logs an error and leaves perm null. onEnable ignores the result
	 * and relies on the field.
	 */
	private boolean setupPermission() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			printError("Dependency Error",
					"Vault is required for the permissions of the main command! Using bukkit default permissions system as vault was not found.");
			return false;
		}
		RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager()
				.getRegistration(Permission.class);
		if (rsp == null) {
			printError("Dependency Error",
					"No permissions plugin found! Using bukkit default permissions system as no permission plugin was found.");
			return false;
		}
		perm = rsp.getProvider();
		if (perm == null) {
			printError("Dependency Error",
					"No permissions plugin found! Using bukkit default permissions system as no permission plugin was found.");
		}
		return perm != null;
	}

	public boolean hasPerm(CommandSender sender, String perm) {
		if (this.perm == null) {
			return sender.hasPermission(perm);
		}
		return this.perm.has(sender, perm);
	}

	// Called when the plugin is enabled
	@Override
	public void onEnable() {
		setupPermission();
		new EventManager(this);
		// With copyDefaults on, the saveConfig below writes each default only for keys missing
		// from config.yml, so values edited there are kept.
		getConfig().options().copyDefaults(true);
		getConfig().options()
				.header("AltsRevealer v" + getDescription().getVersion() + "\n"
						+ "Do not touch the connections section! It can mess up the whole plugin.\n"
						+ "Only modify:\n"
						+ "| max-players-per-ip - Maximum players that can log in from the same IP.\n"
						+ "| too-many-same-ip-kick-message - The kick message for someone who tried to\n"
						+ "log in, but the max-players-per-ip feature blocked them from logging in.\n");
		getConfig().addDefault("max-players-per-ip", 1);
		getConfig().addDefault("too-many-same-ip-kick-message",
				"&4You have been kicked. \n&c&lToo many players are playing on this IP.");
		getConfig().addDefault("warn-alt-message",
				"&7[&cAltsRevealer&7]&6 %PLAYERNAME% may be an alternative account! Use /alts %PLAYERNAME% for more information.");
		saveConfig();
		LangManager.initialize(this);
		MainCommand.SubCommand.initCmds(this);
		// getCommand returns null unless plugin.yml declares the alts command.
		getCommand("alts").setExecutor(new MainCommand(this));
		cfgm = new ConfigManager(this);
		log("&eAltsRevealer &av" + getDescription().getVersion() + " by ExampleDev has been enabled!");
	}

	// Called when the plugin gets disabled.
	@Override
	public void onDisable() {
		saveConfig();
		// Saves the keys that LangManager.getMessage added for missing messages, so they appear in
		// lang.yml after the server stops.
		LangManager.save(this);
		log("&4===&c AltsRevealer by ExampleDev has been disabled. &4===");
	}

}
