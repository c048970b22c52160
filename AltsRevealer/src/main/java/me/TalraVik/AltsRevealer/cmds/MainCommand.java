/*
 * Executor for /alts that routes the first argument to a registered subcommand and falls back to a
 * player search for any other word. SubCommand holds each subcommand's name, usage, description
 * and argument limits, checks them in run and then calls the subclass's onCommand. Argument counts
 * include the subcommand word itself. Constructors register each instance in a static set, which
 * both the router and the help listing iterate.
 */
package me.TalraVik.AltsRevealer.cmds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.TalraVik.AltsRevealer.LangManager;
import me.TalraVik.AltsRevealer.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MainCommand implements CommandExecutor {

	private Main main;

	public MainCommand(Main main) {
		this.main = main;
	}

	public abstract static class SubCommand {
		/**
		 * Every SubCommand constructor adds its own instance here, so the adds in initCmds find
		 * the same object already present. HashSet iteration order is unspecified, so the help
		 * lines have no fixed order.
		 */
		public static final HashSet<SubCommand> cmds = new HashSet<SubCommand>();

		public static void initCmds(Main main) {
			cmds.add(new HelpCommand(main));
			cmds.add(new ExecuteAltsCommand(main));
			cmds.add(new SearchCommand(main));
		}

		/**
		 * Returns the first subcommand whose name matches case-insensitively, or null. Aliases are
		 * not checked here.
		 */
		public static SubCommand get(String cmdName) {
			for (SubCommand cmd : cmds) {
				if (cmd.name.equalsIgnoreCase(cmdName))
					return cmd;
			}
			return null;
		}

		private String name;
		private int minArgs;
		private int maxArgs;
		private boolean onlyPlayers;
		private String usage;
		private List<String> aliases;
		private String description;
		public Main main;

		public SubCommand(Main main, String name, String usage, String desc, int minArgs, int maxArgs) {
			this(main, name, usage, desc, minArgs, maxArgs, false);
		}

		public SubCommand(Main main, String name, String usage, String desc, int minArgs, int maxArgs,
				boolean onlyPlayers) {
			this.name = name;
			this.main = main;
			this.usage = usage;
			this.minArgs = minArgs;
			this.maxArgs = maxArgs;
			this.onlyPlayers = onlyPlayers;
			this.aliases = new ArrayList<String>();
			this.description = desc;
			cmds.add(this);
		}

		public String getDescription() {
			return description;
		}

		public void addAlias(String alias) {
			aliases.add(alias);
		}

		public String getName() {
			return name;
		}

		public int getMinArgs() {
			return minArgs;
		}

		public int getMaxArgs() {
			return maxArgs;
		}

		public boolean isOnlyForPlayers() {
			return onlyPlayers;
		}

		/**
		 * ignoreCases skips the name, alias, argument and player checks. onCommand passes true
		 * only for a bare /alts, where args is empty and args[0] would not exist.
		 */
		public boolean run(Main main, CommandSender sender, String[] args, boolean ignoreCases) {
			if (ignoreCases) {
				onCommand(main, sender, args);
				return true;
			}
			if (!args[0].equalsIgnoreCase(name)) {
				boolean ok = false;
				for (String alias : aliases) {
					if (args[0].equalsIgnoreCase(alias)) {
						ok = true;
					}
				}
				if (!ok) {
					return false;
				}
			}
			// E.g. /alts search has one word, below the minimum of two, so the usage is sent.
			// Requiring ~usage keeps the replace from dropping the usage text.
			if (args.length < minArgs) {
				sender.sendMessage(LangManager.getMessage(main, "not-enough-arguments",
						ChatColor.RED + "Not enough arguments. " + ChatColor.GOLD + "Usage: ~usage", "~usage")
								.replace("~usage", usage));
				return true;
			}
			if (maxArgs != -1 && args.length > maxArgs) {
				sender.sendMessage(LangManager.getMessage(main, "too-many-arguments",
						ChatColor.RED + "Too many arguments. " + ChatColor.GOLD + "Usage: ~usage", "~usage")
								.replace("~usage", usage));
				return true;
			}
			if (onlyPlayers && !(sender instanceof Player)) {
				sender.sendMessage(LangManager.getMessage(main, "only-players", "&cOnly players may use this command."));
				return true;
			}
			onCommand(main, sender, args);
			return true;
		}

		public String getUsage() {
			return usage;
		}

		public abstract void onCommand(Main main, CommandSender sender, String[] args);
	}

	public static class HelpCommand extends SubCommand {

		/**
		 * A minimum and maximum of one allow only /alts help with nothing after it.
		 */
		public HelpCommand(Main main) {
			super(main, "help", "/alts help", LangManager.getMessage(main, "help-command-desc", "View all commands."),
					1, 1);
		}

		@Override
		public void onCommand(Main main, CommandSender sender, String[] args) {
			sender.sendMessage(
					LangManager.getMessage(main, "help-banner", ChatColor.GOLD + "AltsRevealer by ExampleDev"));
			for (SubCommand cmd : SubCommand.cmds) {
				sender.sendMessage(toHelp(cmd));
			}
		}

		private String toHelp(SubCommand cmd) {
			return toHelp(cmd.usage, cmd.description);
		}

		private String toHelp(String cmd, String desc) {
			return ChatColor.AQUA + cmd + " - " + ChatColor.BLUE + desc;
		}

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// A bare /alts is treated as help. The search fallback below always builds three words and
		// passes an empty flag when none was typed, so it stays within SearchCommand's limits.
		String arg = args.length == 0 ? "help" : args[0];
		for (SubCommand sc : SubCommand.cmds) {
			if (sc.name.equalsIgnoreCase(arg)) {
				// Only names are compared, so aliases added with addAlias are never matched by
				// this executor.
				sc.run(main, sender, args, args.length == 0);
				return true;
			}
		}
		// An unknown first word is treated as a player name, e.g. "/alts Steve true" searches
		// Steve and takes args[1] as the hide-banned flag.
		SubCommand.get("search").run(main, sender, new String[] { "search", arg, args.length > 1 ? args[1] : "" },
				false);
		return true;
	}

}
