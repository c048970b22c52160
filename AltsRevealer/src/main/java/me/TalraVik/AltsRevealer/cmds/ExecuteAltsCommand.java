/*
 * Subcommand that runs one command, as the sender, for a named player and for every account that
 * shares a stored connections entry with that player. It replaces %PLAYERNAME% with each account's
 * name and then reports the names it ran on.
 */
package me.TalraVik.AltsRevealer.cmds;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import me.TalraVik.AltsRevealer.LangManager;
import me.TalraVik.AltsRevealer.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ExecuteAltsCommand extends MainCommand.SubCommand {

	public ExecuteAltsCommand(Main main) {
		// Needs at least three words (executealts, the player and one command word) and has no
		// upper limit, since -1 turns off the maximum check.
		super(main, "executealts", "/alts executealts <player> <cmd>",
				LangManager.getMessage(main, "execute-alts-command-desc",
						"Execute a command on all alts of a player including himself. Use %PLAYERNAME% in the command to replace it with the alt's name."),
				3, -1);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCommand(Main main, CommandSender sender, String[] args) {
		if (!main.hasPerm(sender, "altsrevealer.executealts")) {
			sender.sendMessage(LangManager.getMessage(main, "no-perms",
					ChatColor.RED + "You don't have enough permissions to use this command."));
			return;
		}
		String target = args[1];
		String cmd = "";
		// Joins the words after the player name with single spaces, e.g. executealts Steve say hi
		// %PLAYERNAME% gives the command say hi %PLAYERNAME%.
		for (int i = 2; i < args.length; i++) {
			if (cmd != "") {
				cmd += " ";
			}
			cmd += args[i];
		}
		String players = "";
		HashSet<String> done = new HashSet<>();
		if (main.getConfig().getConfigurationSection("connections") == null) {
			sender.sendMessage(LangManager.getMessage(main, "no-alts-learned",
					ChatColor.YELLOW + "No alternative accounts have been learned yet."));
			return;
		}
		// The target gets the command first, even when no entry lists its UUID.
		main.getServer().dispatchCommand(sender, cmd.replace("%PLAYERNAME%", target));
		for (String key : main.getConfig().getConfigurationSection("connections").getKeys(false)) {
			List<String> list = main.getConfig().getStringList("connections." + key);
			// A connections entry counts when its UUID list holds the target's UUID; an alt found
			// under several IPs gets the command only once.
			if (list.contains(Bukkit.getOfflinePlayer(target).getUniqueId().toString())) {
				for (String altuuid : list) {
					String alt = Bukkit.getOfflinePlayer(UUID.fromString(altuuid)).getName();
					// The target itself is handled before and after this loop
					if (alt.equalsIgnoreCase(target) || !done.add(altuuid)) {
						continue;
					}
					if (players != "") {
						players += ", ";
					}
					players += alt;
					main.getServer().dispatchCommand(sender, cmd.replace("%PLAYERNAME%", alt));
				}
			}
		}
		if (players != "") {
			players += ", ";
		}
		// The target's name is appended last, e.g. Alex, Steve when Alex was the only other
		// account found.
		players += target;
		sender.sendMessage(LangManager.getMessage(main, "success-execute-command-on",
				ChatColor.GREEN + "Command successfully executed on: ") + ChatColor.BLUE + players + ChatColor.GREEN
						+ ".");
	}

}
