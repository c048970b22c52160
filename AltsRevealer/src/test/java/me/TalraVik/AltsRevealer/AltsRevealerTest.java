/*
 * Checks the plug-in from outside by feeding the Server console lines (join, quit, ban, "as
 * <player> …" and the plug-in's alts commands), then comparing what was printed and the files left
 * under plugins/AltsRevealer. All output goes into one shared buffer that printed() empties, so
 * start and run each return only the text produced since the previous call. A test that seeds
 * config.yml or lang.yml must write it before start. Saved data is read after server.stop(),
 * except where a test shows the plug-in rewriting lang.yml on its own.
 */
package me.TalraVik.AltsRevealer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the stand-in server in its own folder with the plug-in that plugin.yml names, in
 * a class loader of its own, and drives it only through joins and commands.
 */
class AltsRevealerTest {

	/**
	 * JUnit gives each test a fresh folder, so players.yml and the plug-in's files never carry
	 * over from one test to the next.
	 */
	@TempDir
	File dir;
	/**
	 * Shared by every PrintStream the server prints through; printed() resets it after each read.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private String start(boolean vault) throws Exception {
		// Resolving "." against the plugin.yml resource gives the classpath folder holding it,
		// which the server loads as the plug-in. The vault flag decides whether Vault and a
		// Permission provider are registered.
		server = new Server(dir, new PrintStream(out, true, "UTF-8"),
				new URL(getClass().getResource("/plugin.yml"), "."), vault);
		return printed();
	}

	/** Runs console lines and gives what they printed. */
	private String run(String... lines) throws Exception {
		// Lines run in order, and a join's listener output and a command's replies land in the
		// same buffer.
		for (String line : lines) {
			server.handle(line);
		}
		return printed();
	}

	private String printed() {
		// The text is decoded as UTF-8 because every coloured message contains '§', which the
		// stream writes as UTF-8.
		String text = out.toString(StandardCharsets.UTF_8);
		out.reset();
		return text;
	}

	private String file(String name) throws IOException {
		// This matches the data folder the server builds from plugin.yml's name, and it throws if
		// the plug-in has not written the file yet.
		return Files.readString(new File(dir, "plugins/AltsRevealer/" + name).toPath());
	}

	private void write(String name, String text) throws IOException {
		File file = new File(dir, "plugins/AltsRevealer/" + name);
		// Seeding happens before start, when the plug-in has not yet created its folder.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	@Test
	void enableWritesTheFilesAndDisableSavesThem() throws Exception {
		String enabled = start(true);
		assertTrue(enabled.contains("AltsRevealer §av1.0 by ExampleDev has been enabled!"));
		assertFalse(enabled.contains("Dependency Error"));
		assertTrue(file("config.yml").startsWith("# AltsRevealer v1.0\n# Do not touch the connections section!"));
		assertTrue(file("config.yml").contains("max-players-per-ip: 1\ntoo-many-same-ip-kick-message: \"&4You"));
		assertTrue(file("config.yml").contains("warn-alt-message: '&7[&cAltsRevealer&7]&6 %PLAYERNAME% may be"));
		assertEquals("rtl: false\n", file("lang.yml"));
		run("join Alice 127.0.0.5", "alts");
		server.stop();
		assertTrue(file("config.yml").contains("connections:\n  127!0!0!5:\n  - " + Player.offlineUUID("Alice")));
		assertTrue(file("lang.yml").contains("help-banner: '&6AltsRevealer by ExampleDev'"));
	}

	@Test
	void joinRecordsTheAccountWarnsStaffAndKicksOverTheLimit() throws Exception {
		start(true);
		String joined = run("join Mod 127.0.0.9 altsrevealer.alert", "join Alice 127.0.0.5", "quit Alice",
				"join Bob 127.0.0.5");
		assertFalse(joined.contains("Alice may be"));
		assertFalse(joined.contains("[Bob]"));
		assertTrue(joined.contains("[Mod] §7[§cAltsRevealer§7]§6 Bob may be an alternative account! Use /alts Bob"));
		assertTrue(run("join Carol 127.0.0.5").contains("Carol was kicked: §4You have been kicked."));
		server.stop();
		assertTrue(file("config.yml").contains("  127!0!0!5:\n  - " + Player.offlineUUID("Alice") + "\n  - "
				+ Player.offlineUUID("Bob") + "\n  - " + Player.offlineUUID("Carol") + "\n"));
	}

	@Test
	void helpListsEverySubcommand() throws Exception {
		start(true);
		// A bare alts prints the same help as alts help.
		for (String line : new String[] { "alts", "alts help" }) {
			String help = run(line);
			assertTrue(help.startsWith("§6AltsRevealer by ExampleDev\n"));
			assertTrue(help.contains("§b/alts help - §9View all commands.\n"));
			assertTrue(help.contains("§b/alts search <name> [true|false] - §9Search for alternative accounts"));
			assertTrue(help.contains("§b/alts executealts <player> <cmd> - §9Execute a command on all alts"));
		}
	}

	@Test
	void searchListsTheAccountsOfEachIp() throws Exception {
		start(true);
		// Accounts are coloured by ban state (§a for Alice, §c for banned Bob), and Eve, on
		// another address, is left out.
		run("join Alice 127.0.0.5", "quit Alice", "join Bob 127.0.0.5", "ban Bob", "join Eve 10.0.0.1");
		String found = run("alts search Alice");
		assertTrue(found.startsWith("§6Searching for alternative accounts for Alice. Please wait.\n"));
		assertTrue(found.endsWith("§bIP: 127.0.0.5 | Alts: §aAlice§7, §cBob\n"));
		assertFalse(found.contains("Eve"));
	}

	@Test
	void anyOtherFirstWordSearchesWithTheNextAsHideBanned() throws Exception {
		start(true);
		run("join Alice 127.0.0.5", "quit Alice", "join Bob 127.0.0.5", "quit Bob", "join Carol 127.0.0.5",
				"ban Bob");
		// Any first word that is not a subcommand is taken as a name. A second word of true hides
		// banned accounts, so Bob drops out.
		assertTrue(run("alts Alice").endsWith("Alts: §aAlice§7, §cBob§7, §aCarol\n"));
		assertTrue(run("alts Alice true").endsWith("Alts: §aAlice§7, §aCarol\n"));
	}

	@Test
	void executeAltsRunsTheCommandForEachAccount() throws Exception {
		start(true);
		// Alice and Bob share two addresses, yet each account is named once. The command runs once
		// per account with %PLAYERNAME% replaced, and Eve is untouched.
		run("join Alice 127.0.0.5", "quit Alice", "join Bob 127.0.0.5", "quit Bob", "join Alice 127.0.0.6",
				"quit Alice", "join Bob 127.0.0.6", "join Eve 10.0.0.1");
		assertEquals("Banned Bob\nBanned Alice\n§aCommand successfully executed on: §9Alice, Bob§a.\n",
				run("alts executealts Bob ban %PLAYERNAME%"));
	}

	@Test
	void argumentCountsAreChecked() throws Exception {
		start(true);
		assertEquals("§cNot enough arguments. §6Usage: /alts search <name> [true|false]\n", run("alts search"));
		assertEquals("§cToo many arguments. §6Usage: /alts help\n", run("alts help me"));
	}

	@Test
	void editedMessageIsUsedWithItsColours() throws Exception {
		write("lang.yml", "rtl: false\nhelp-banner: '&bOur banner'\n");
		start(true);
		assertTrue(run("alts").startsWith("§bOur banner\n"));
	}

	@Test
	void permissionsGoThroughVault() throws Exception {
		start(true);
		// With Vault, Alice's bypass is looked up even though she is offline, so Mod sees her in
		// §9. Bob has no altsrevealer.reveal and is refused.
		String searched = run("join Alice 127.0.0.5 altsrevealer.bypass", "quit Alice", "join Bob 127.0.0.5",
				"as Bob alts Alice", "join Mod 10.0.0.9 altsrevealer.reveal", "as Mod alts Alice");
		assertTrue(searched.contains("[Bob] §cYou don't have enough permissions to use this command.\n"));
		assertTrue(searched.contains("[Mod] §bIP: 127.0.0.5 | Alts: §9Alice§7, §aBob\n"));
	}

	@Test
	void permissionsWithoutVaultAreTheSendersOwn() throws Exception {
		// Without Vault, enabling reports a dependency error but the plug-in keeps running. Only
		// the sender's own permissions are checked, so Alice's bypass goes unseen and she shows in
		// §a.
		assertTrue(start(false).contains("Error Type: §eDependency Error"));
		String searched = run("join Alice 127.0.0.5 altsrevealer.bypass", "join Mod 10.0.0.9 altsrevealer.reveal",
				"as Mod alts Alice", "join Bob 10.0.0.8", "as Bob alts Alice");
		assertTrue(searched.contains("[Mod] §bIP: 127.0.0.5 | Alts: §aAlice\n"));
		assertTrue(searched.contains("[Bob] §cYou don't have enough permissions to use this command.\n"));
	}

	@Test
	void bypassIsNotCountedAndAKickedPlayerIsStillRecorded() throws Exception {
		start(true);
		// Alice's bypass keeps her out of the count, so Bob is the first counted account and
		// Carol, the second, is kicked.
		String joined = run("join Alice 127.0.0.5 altsrevealer.bypass", "join Bob 127.0.0.5", "join Carol 127.0.0.5");
		assertFalse(joined.contains("Bob was kicked"));
		assertTrue(joined.contains("Carol was kicked"));
		assertTrue(run("alts Alice").endsWith("§aCarol\n"));
	}

	@Test
	void aNameInConnectionsCountsAsItsAccount() throws Exception {
		// A name rather than a UUID under a seeded address still counts as that account, so Bob is
		// warned as a second one.
		write("config.yml", "connections:\n  127!0!0!5:\n  - Alice\n");
		start(true);
		String joined = run("join Mod 10.0.0.9 altsrevealer.alert", "join Bob 127.0.0.5");
		assertTrue(joined.contains("[Mod] §7[§cAltsRevealer§7]§6 Bob may be an alternative account!"));
		assertTrue(run("alts Bob").endsWith("Alts: §aAlice§7, §aBob\n"));
	}

	@Test
	void searchAndExecuteAltsNeedLearnedAccountsAndPermission() throws Exception {
		start(true);
		// Before any join the connections list is empty, and both search and executealts give this
		// reply. Once Bob exists he is refused for lacking permission.
		String none = "§eNo alternative accounts have been learned yet.\n";
		assertEquals(none, run("alts search Alice"));
		assertEquals(none, run("alts executealts Alice ban %PLAYERNAME%"));
		run("join Bob 127.0.0.5");
		assertEquals("[Bob] §cYou don't have enough permissions to use this command.\n",
				run("as Bob alts executealts Bob ban %PLAYERNAME%"));
	}

	@Test
	void configValuesOfTheWrongTypeFallBackToDefaults() throws Exception {
		// Each value has the wrong type (text, number, list), so the defaults are used. Their text
		// differs slightly from what a first enable writes, which is how the assertions tell them
		// apart.
		write("config.yml", "max-players-per-ip: many\ntoo-many-same-ip-kick-message: 5\nwarn-alt-message: [x]\n");
		start(true);
		String joined = run("join Mod 10.0.0.9 altsrevealer.alert", "join Alice 127.0.0.5", "quit Alice",
				"join Bob 127.0.0.5", "join Carol 127.0.0.5");
		assertFalse(joined.contains("Bob was kicked"));
		assertTrue(joined.contains("[Mod] §7[§cAltsRevealer§7] §6Bob may be an alternative account!"));
		assertTrue(joined.contains("Carol was kicked: §4You have been kicked. \n§c§lToo many players"));
	}

	@Test
	void langMessagesNeedTheirKeywordAndRtlMustBeABoolean() throws Exception {
		// rtl is not a boolean, and the message lacks ~usage, so the error is reported and the
		// default usage message is sent in its place.
		write("lang.yml", "rtl: maybe\nnot-enough-arguments: '&cMissing'\n");
		start(true);
		String missing = run("alts search");
		assertTrue(missing.contains("Error Message: §eThe message 'not-enough-arguments' must contain the keyword '~usage'!"));
		assertTrue(missing.endsWith("§cNot enough arguments. §6Usage: /alts search <name> [true|false]\n"));
		run("alts", "alts");
		assertTrue(file("lang.yml").startsWith("rtl: false\n"));
		server.stop();
		write("lang.yml", "rtl: true\nhelp-banner: '&bOur banner'\n");
		start(true);
		// With rtl true the message text is reversed after colouring, and the leading colour code
		// stays in front.
		assertTrue(run("alts").startsWith("§brennab ruO\n"));
	}

}
