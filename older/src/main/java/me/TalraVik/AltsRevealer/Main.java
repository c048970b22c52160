/*
 * Plugin entry point. On enable it hooks Vault's permission service if present, writes config
 * defaults, registers the /alts sub-commands and executor, then builds the ConfigManager and
 * finally the join listener. hasPerm is the permission check the other classes use: it goes
 * through Vault when a provider was found and through Bukkit's own permissions otherwise.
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
	 * Prefixes every console line with a colored plugin tag and converts '&' color codes in the
	 * message.
	 */
	public static void log(String message) {
		Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&eAltsRevealer&7] &r" + message));
	}
	
	public static void printError(String type, String msg) {
		log("&4==================================================");
		log("&4= &cAltsRevealer has encountered an error!&4 =");
		log("&4==================================================");
		log("&cIf you can't solve this problem by yourself, contact ExampleAuthor the developer.");
		log("&cError Type: &e" + type);
		log("&cError Message: &e" + msg);
	}
	
	/**
	 * Vault permission provider. It stays null when Vault or a provider is absent, and that null
	 * switches hasPerm to Bukkit's built-in check.
	 */
	public Permission perm;
	public ConfigManager cfgm;
	
	/**
	 * Each failure path only logs a notice; the result is true just when a provider was obtained.
	 */
	private boolean setupPermission() {
		if(getServer().getPluginManager().getPlugin("Vault") != null) {
			RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
			if(rsp != null) {
				perm = rsp.getProvider();
				if(perm == null) {
					printError("Dependency Error", "No permissions plugin found! Using bukkit default permissions system"
							+ " as no permission plugin was found.");
				} 
			} else {
				printError("Dependency Error", "No permissions plugin found! Using bukkit default permissions system"
						+ " as no permission plugin was found.");
			}
		} else {
			printError("Dependency Error", "Vault is required for the permissions of the main command! Using bukkit default"
					+ " permissions system as vault was not found.");
		} 
        return perm != null;
    }
	
	public boolean hasPerm(CommandSender sender, String perm) {
		if(this.perm == null) {
			return sender.hasPermission(perm);
		} else {
			return this.perm.has(sender, perm);
		}
	}
	
	@Override
	public void onEnable() {
		setupPermission();
		
		// copyDefaults makes the addDefault values below part of the saved file, so saveConfig
		// writes any missing keys to disk.
		getConfig().options().copyDefaults(true);
		getConfig().options().header("AltsRevealer v" + getDescription().getVersion() + "\n" + "Do not touch the "
				+ "connections section! It can mess up the whole plugin.\n" + "Only modify:\n" +
				"| max-players-per-ip - Maximum players that can log in from the same IP.\n" +
				"| too-many-same-ip-kick-message - The kick message for someone who tried to\n" + "log in, but the max"
						+ "-players-per-ip feature blocked them from logging in.\n");
		
		getConfig().addDefault("max-players-per-ip", 1);
		getConfig().addDefault("too-many-same-ip-kick-message", "&4You have been kicked. \n&c&lToo many "
				+ "players are playing on this IP.");
		getConfig().addDefault("warn-alt-message", "&7[&cAltsRevealer&7]&6 %PLAYERNAME% may be an alternative account! Use /alts %PLAYERNAME% for more information.");
		
		saveConfig();
		
		MainCommand.SubCommand.initCmds(this);
		getCommand("alts").setExecutor(new MainCommand(this));
		// cfgm must be set before the listener is created, because its join handler reads the
		// limit and the messages through it.
		this.cfgm = new ConfigManager(this);
		log("&eAltsRevealer &av" + getDescription().getVersion() + " by ExampleAuthor has been enabled!");
		
		new EventManager(this);
	}
	
	@Override
	public void onDisable() {
		// Join handling only updates the in-memory config, so this save is what writes the
		// recorded connections to disk.
		saveConfig();
		log("&4===&c AltsRevealer by ExampleAuthor has been disabled. &4===");
	}

}
