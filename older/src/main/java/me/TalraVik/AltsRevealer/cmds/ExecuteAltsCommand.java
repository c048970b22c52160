/*
 * Runs a command line as the sender, once for a player and once for each other account that shares
 * a recorded address with them. Each account's name is put in place of %PLAYERNAME%, and the
 * sender is then told which names the command ran on.
 */
package me.TalraVik.AltsRevealer.cmds;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import me.TalraVik.AltsRevealer.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ExecuteAltsCommand extends MainCommand.SubCommand {
	
	public ExecuteAltsCommand(Main main) {
		super(main, "executealts", "/alts executealts <player> <cmd>", "Execute a command on all alts of a player including himself. Use "
				+ "%PLAYERNAME% in the command to replace it with the alt's name.", 3, -1);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCommand(Main main, CommandSender sender, String[] args) {
		String target = args[1];
		String cmd = "";
		// Joins every argument after the player name with single spaces, so '/alts executealts Bob
		// kick %PLAYERNAME% spam' gives 'kick %PLAYERNAME% spam'.
		for(int i = 2; i < args.length; i++) {
			if(cmd != "") {
				cmd += " ";
			}
			cmd += args[i];
		}
		String players = "";
		HashSet<String> done = new HashSet<String>();
		if(main.getConfig().getConfigurationSection("connections") == null) {
			sender.sendMessage(ChatColor.YELLOW + "No alternative accounts have been learned yet!");
			return;
		}
		main.getServer().dispatchCommand(sender, cmd.replace("%PLAYERNAME%", target));
		for(String key : main.getConfig().getConfigurationSection("connections").getKeys(false)) {
			List<String> list = main.getConfig().getStringList("connections." + key);
			if(list.contains(Bukkit.getOfflinePlayer(target).getUniqueId().toString())) {
				for(String altuuid : list) {
					String alt = Bukkit.getOfflinePlayer(UUID.fromString(altuuid)).getName();
					// Skips the target, already handled above, and any UUID already in done, so an
					// alt that shares several addresses with the target gets the command only
					// once.
					if(alt.equalsIgnoreCase(target) || !done.add(altuuid)) {
						continue;
					}
					if(players != "") {
						players += ", ";
					}
					players += alt;
					main.getServer().dispatchCommand(sender, cmd.replace("%PLAYERNAME%", alt));
				}
			}
		}
		if(players != "") {
			players += ", ";
		}
		// The target is listed last, after the alts it was run on.
		players += target;
		sender.sendMessage(ChatColor.GREEN + "Command successfully executed on: " + ChatColor.BLUE + players + ChatColor.GREEN + ".");
	}

}
