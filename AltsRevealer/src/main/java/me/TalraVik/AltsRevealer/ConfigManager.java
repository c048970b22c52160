/*
 * Reads the plugin's settings from the Bukkit config held by Main, and each getter falls back to a
 * built-in default when its key is missing or holds the wrong type. Messages come back with '&'
 * color codes already turned into chat colors. The %PLAYERNAME% placeholder is left for the caller
 * to fill.
 */
package me.TalraVik.AltsRevealer;

import org.bukkit.ChatColor;

public class ConfigManager {
	
	private Main main;
	
	public ConfigManager(Main main) {
		this.main = main;
	}
	
	public int getMaxPlayersPerIP() {
		// isInt is false both for an absent key and for a non-integer value, so either case yields
		// 1.
		if(!this.main.getConfig().isInt("max-players-per-ip")) {
			return 1;
		} else {
			return this.main.getConfig().getInt("max-players-per-ip");
		}
	}
	
	public String getTooManySameIPKickMessage() {
		if(!this.main.getConfig().isString("too-many-same-ip-kick-message")) {
			return ChatColor.translateAlternateColorCodes('&', "&4You have been kicked. \n&c&lToo many players are playing on this IP.");
		} else {
			return ChatColor.translateAlternateColorCodes('&', this.main.getConfig().getString("too-many-same-ip-kick-message"));
		}
	}
	
	public String getWarnAltMessage() {
		if(!this.main.getConfig().isString("warn-alt-message")) {
			return new StringBuilder().append(ChatColor.GRAY).append("[").append(ChatColor.RED).append("AltsRevealer").
					append(ChatColor.GRAY).append("] ").append(ChatColor.GOLD).append("%PLAYERNAME% may be an alternative account! Use /alts %PLAYERNAME% for more information.").toString();
		} else {
			return ChatColor.translateAlternateColorCodes('&', this.main.getConfig().getString("warn-alt-message"));
		}
	}

}
