/*
 * Dispatches /alts to sub-commands. Every SubCommand instance registers itself in a shared static
 * set, and the executor picks the one whose name matches the first argument. run then checks name
 * or alias, argument count and sender type before calling the sub-command's onCommand. A first
 * argument that matches no sub-command is passed to search as a player name. Main calls initCmds
 * before setting the executor, so the set is filled before commands arrive.
 */
package me.TalraVik.AltsRevealer.cmds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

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
	
	public static abstract class SubCommand {
		
		/**
		 * Iteration order of this HashSet is unspecified, so help lists the commands in no fixed
		 * order.
		 */
		public static final HashSet<SubCommand> cmds = new HashSet<SubCommand>();
		public static void initCmds(Main main) {
			cmds.add(new HelpCommand(main));
			cmds.add(new ExecuteAltsCommand(main));
			cmds.add(new SearchCommand(main));
		}
		
		/**
		 * Returns the first sub-command whose name matches ignoring case, or null; aliases are not
		 * consulted.
		 */
		public static SubCommand get(String name) {
			Iterator<SubCommand> iterator = cmds.iterator();
			
			while(true) {
				if(!iterator.hasNext()) {
					return null;
				}
				
				SubCommand cmd = iterator.next();
				if(cmd.name.equalsIgnoreCase(name)) {
					return cmd;
				}
			}
		}
		
		private String name;
		private int minArgs;
		/**
		 * -1 means no upper limit on the argument count.
		 */
		private int maxArgs;
		private boolean onlyPlayers;
		private String usage;
		
		private List<String> aliases;
		private String description;
		
		public Main main;
		
		public SubCommand(Main main, String name, String usage, String desc, int minArgs, int maxArgs) {
			this(main, name, usage, desc, minArgs, maxArgs, false);
		}
		
		public SubCommand(Main main, String name, String usage, String desc, int minArgs, int maxArgs, boolean onlyPlayers) {
			this.name = name;
			this.main = main;
			this.usage = usage;
			this.minArgs = minArgs;
			this.maxArgs = maxArgs;
			this.onlyPlayers = onlyPlayers;
			this.aliases = new ArrayList<String>();
			this.description = desc;
			// Each instance adds itself here, so constructing a sub-command is enough to make it
			// reachable.
			cmds.add(this);
		}
		
		public String getDescription() {
			return this.description;
		}
		
		public void addAlias(String alias) {
			this.aliases.add(alias);
		}
		
		public String getName() {
			return this.name;
		}
		
		public int getMinArgs() {
			return this.minArgs;
		}
		
		public int getMaxArgs() {
			return this.maxArgs;
		}
		
		public boolean isOnlyForPlayers() {
			return this.onlyPlayers;
		}
		
		/**
		 * With ignoreCases true, every check is skipped and onCommand is called directly.
		 * Otherwise false means args[0] matched neither the name nor any alias, and true is
		 * returned in every other case.
		 */
		public boolean run(Main main, CommandSender sender, String[] args, boolean ignoreCases) {
			if(ignoreCases) {
				onCommand(main, sender, args);
				return true;
			} else {
				if(!args[0].equalsIgnoreCase(this.name)) {
					boolean ok = false;
					Iterator<String> iterator = this.aliases.iterator();
					
					while(true) {
						if(!iterator.hasNext()) {
							if(!ok) {
								return false;
							}
							break;
						}
						
						String alias = iterator.next();
						if(args[0].equalsIgnoreCase(alias)) {
							ok = true;
						}
					}
				}

				// Counts include args[0], the sub-command name itself. Search allows 2 to 3, so
				// '/alts search Bob' has length 2 and passes.
				if(args.length < this.minArgs) {
					sender.sendMessage(ChatColor.RED + "Not enough arguments. " + ChatColor.GOLD + "Usage: " + usage);
					return true;
				}
				
				if(this.maxArgs != -1 && args.length > this.maxArgs) {
					sender.sendMessage(ChatColor.RED + "Too many arguments. " + ChatColor.GOLD + "Usage: " + usage);
					return true;
				} else {
					
					if(this.onlyPlayers && !(sender instanceof Player)) {
						sender.sendMessage(ChatColor.RED + "Only players may use this command.");
						return true;
					}
					
					onCommand(main, sender, args);
					return true;
				}
			}
		}
		
		public abstract void onCommand(Main main, CommandSender sender, String[] args);
		
		public String getUsage() {
			return this.usage;
		}
		
	}
	
	public static class HelpCommand extends SubCommand {
		
		public HelpCommand(Main main) {
			super(main, "help", "/alts help", "View all commands.", 1, 1);
		}

		@Override
		public void onCommand(Main main, CommandSender sender, String[] args) {
			sender.sendMessage(ChatColor.GOLD + "AltsRevealer by ExampleAuthor");
			for(SubCommand cmd : SubCommand.cmds) {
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
		// With no arguments the help command runs with ignoreCases set, which skips run's checks
		// that would read args[0] from the empty array.
		String arg = args.length == 0 ? "help" : args[0];

		Iterator<SubCommand> iterator = SubCommand.cmds.iterator();
		
		while(iterator.hasNext()) {
			SubCommand sc = iterator.next();
			
			if(sc.name.equalsIgnoreCase(arg)) {
				sc.run(this.main, sender, args, args.length == 0);
				return true;
			}
		}
		
		// Unknown sub command: treat "/alts <name> [true|false]" as a search
		SubCommand.get("search").run(this.main, sender, new String[] {"search", arg, args.length > 1 ? args[1] : ""}, false);
		return true;
	}

}
