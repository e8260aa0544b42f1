/*
 * Drives the plugin end to end through org.bukkit.Server, which loads it from plugin.yml into a
 * temporary folder and takes console lines such as join, chat, move, tab and wait. All output goes
 * into one buffer that run drains after each batch, so an assertion sees only what that batch
 * printed. Each test gets a new server from start, and restart builds another one on the same
 * folder to check what survives on disk. Settings change by text replacement in config.yml,
 * followed by auth reload.
 */
package authentication.mamtak.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import authentication.mamtak.auth.util.Passwords;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plugin, driven through the stand-in server that loads it as a server does. */
class AuthTest {

    /**
     * These hold only the start of each prompt; assertContains matches substrings, so the command
     * hint that follows a prompt is not checked.
     */
    private static final String REGISTER_PROMPT = "[Auth] Please register";
    private static final String LOGIN_PROMPT = "[Auth] Please log in";

    @TempDir
    File dir;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Building the server enables the plugin, which prints its enable line into the buffer, so
        // the first run of a test returns that line too.
        server = new Server(dir, new PrintStream(bytes, true));
    }

    /** Runs console lines and gives what was printed since the last call. */
    private String run(String... lines) {
        server.run(lines);
        String out = bytes.toString();
        bytes.reset();
        return out;
    }

    private void restart() throws Exception {
        run("stop");
        // The new server uses the same dir, so only what the plugin saved to files carries over.
        start();
    }

    private Path config() {
        return dir.toPath().resolve("plugins/Auth/config.yml");
    }

    private void setConfig(String from, String to) throws Exception {
        Files.writeString(config(), Files.readString(config()).replace(from, to));
        run("auth reload");
    }

    private static void assertContains(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "no \"" + part + "\" in:\n" + out);
    }

    private static String actions(String out) {
        // Keeps only the outcome lines that the server prints for each fired event, such as "Alice
        // move: cancelled", so their order can be compared exactly without chat or effect lines.
        return String.join("\n", Arrays.stream(out.split("\n")).filter(l -> l.matches(".*: (allowed|cancelled)")).toList());
    }

    @Test
    void enableWritesConfigOnlyWhenMissingAndStopCancelsEveryTask() throws Exception {
        assertContains(run("join Alice", "wait 2"), "[Auth] Auth enabled.");
        // Nothing but the disable line may appear across stop and 2000 further ticks, so no task
        // the plugin scheduled may still print.
        assertEquals("[Auth] Auth disabled.\n", run("stop", "wait 2000"));
        // A config.yml written by hand must come back unchanged after start, so enabling writes
        // the default only when the file is missing.
        Files.writeString(config(), "settings:\n  min_password_length: 2\n");
        start();
        assertEquals("settings:\n  min_password_length: 2\n", Files.readString(config()));
    }

    @Test
    void joinBlindsAndPromptsTwoTicksLater() {
        // One tick after join nothing has happened yet; the blindness, the collision change and
        // the prompt all come on the second tick.
        assertEquals("[Auth] Auth enabled.\n", run("join Alice", "wait 1"));
        assertEquals("Alice blindness: on\nAlice collidable: false\n"
                + "[Alice] [Auth] Please register: /register <password> <confirm password>\n", run("wait 1"));
    }

    @Test
    void registerChecksThePasswordAndKeepsOnlyAHashAcrossRestarts() throws Exception {
        // In order: abc is under the minimum of 6, the two passwords differ, no arguments gives
        // the usage, then success, then already registered, and finally the console gets
        // players-only.
        String out = run("join Alice", "chat Alice /register abc abc", "chat Alice /register secret1 other1",
                "chat Alice /register", "chat Alice /register secret1 secret1", "chat Alice /register secret1 secret1",
                "register secret1 secret1");
        assertContains(out, "[Alice] [Auth] The password must have at least 6 characters.",
                "[Alice] [Auth] The passwords do not match.", "[Alice] /register <password> <confirm password>",
                "[Alice] [Auth] You are registered.", "[Alice] [Auth] You are already registered.",
                "[console] [Auth] Only players can use this command.");
        // Only a hash may be stored, so the plain password must not appear in players.yml, and the
        // login after the restart shows the hash was saved.
        assertFalse(Files.readString(dir.toPath().resolve("plugins/Auth/players.yml")).contains("secret1"));
        restart();
        assertContains(run("join Alice", "wait 2", "chat Alice /login secret1"), LOGIN_PROMPT, "You are logged in.");
    }

    @Test
    void loginLiftsTheRestrictionsOrCountsAttemptsUpToAKick() {
        run("join Alice", "join Bob", "wait 2", "chat Alice /register secret1 secret1");
        assertContains(run("chat Alice /login wrong"), "[Alice] [Auth] Wrong password (1/5).");
        assertContains(run("chat Alice /login secret1"), "Alice blindness: off", "Alice collidable: true",
                "[Alice] [Auth] You are logged in.");
        assertContains(run("chat Alice /login secret1"), "[Alice] [Auth] You are already logged in.");
        assertContains(run("chat Bob /login secret1"), "[Bob] " + REGISTER_PROMPT);
        // Bob's wrong tries a, b and c count 1 to 3, d is the 4th, and e, the 5th, kicks him.
        run("chat Bob /register secret2 secret2", "chat Bob /login a", "chat Bob /login b", "chat Bob /login c");
        assertContains(run("chat Bob /login d"), "(4/5)");
        assertContains(run("chat Bob /login e"), "Bob kicked: Too many wrong attempts.");
        // 1200 ticks is the 60-second default timeout at 20 ticks a second, and Alice, who is
        // logged in, must outlast it.
        assertFalse(run("wait 1200").contains("Alice kicked"));
    }

    @Test
    void timeoutKicksOnlyThoseNotLoggedInAndZeroTurnsItOff() throws Exception {
        run("join Alice", "join Bob", "chat Bob /register secret1 secret1", "chat Bob /login secret1");
        // The timeout counts 1200 ticks from join: after 1199 ticks nobody is kicked, and the next
        // tick kicks Alice but not Bob, who logged in.
        assertFalse(run("wait 1199").contains("kicked"));
        String out = run("wait 1");
        assertContains(out, "Alice kicked: You took too long to login.");
        assertFalse(out.contains("Bob kicked"));
        setConfig("login_timeout_seconds: 60", "login_timeout_seconds: 0");
        // A timeout of 0 means no kick, even after 2000 ticks.
        assertFalse(run("join Carol", "wait 2000").contains("kicked"));
    }

    @Test
    void actionsAreBlockedUntilLogin() throws Exception {
        run("join Alice", "join Bob", "chat Bob /register secret1 secret1", "chat Bob /login secret1");
        // Alice is not logged in. /auth is cancelled like plain chat, while /register passes.
        // Attacks are cancelled whether she attacks or Bob attacks her, but a Zombie, which is no
        // player, may hit her.
        String before = run("move Alice 0.5 64.9 0.5", "move Alice 3 64 3", "chat Alice hello", "chat Alice /auth",
                "interact Alice", "drop Alice", "pickup Alice", "attack Alice Bob", "attack Bob Alice", "attack Zombie Alice",
                "chat Alice /register secret1 secret1");
        assertEquals("Alice move: allowed\nAlice move: cancelled\nAlice chat: cancelled\nAlice chat: cancelled\n"
                + "Alice interact: cancelled\nAlice drop: cancelled\nAlice pickup: cancelled\nAlice attack: cancelled\n"
                + "Bob attack: cancelled\nZombie attack: allowed\nAlice chat: allowed", actions(before));
        String after = run("chat Alice /login secret1", "move Alice 3 64 3", "chat Alice hello", "interact Alice",
                "drop Alice", "pickup Alice", "attack Alice Bob", "attack Bob Alice");
        assertFalse(actions(after).contains("cancelled"));
        assertContains(after, "[Bob] <Alice> hello");
        setConfig("freeze_until_auth: true", "freeze_until_auth: false");
        assertEquals("Carol move: allowed", actions(run("join Carol", "move Carol 3 64 3")));
    }

    @Test
    void remindersGoToThoseNotLoggedInAtTheConfiguredPace() throws Exception {
        setConfig("reminder_min_seconds: 5", "reminder_min_seconds: 1");
        setConfig("reminder_max_seconds: 8", "reminder_max_seconds: 1");
        // Alice is registered but not logged in, Bob is not registered, and Carol is logged in, so
        // Alice and Bob each get their own hint and Carol gets none.
        run("join Alice", "join Bob", "join Carol", "chat Alice /register secret1 secret1",
                "chat Carol /register secret1 secret1", "chat Carol /login secret1");
        String out = run("wait 20");
        assertContains(out, "[Alice] [Auth] /login [password]", "[Bob] [Auth] /register [password] [confirm password]");
        assertFalse(out.contains("[Carol]"));
        // run performs the 20 ticks at once, so this second wait takes no real time and brings no
        // reminder; after a one-second sleep a reminder comes again, so the pace follows the
        // clock, not ticks.
        assertEquals("", run("wait 20"));
        Thread.sleep(1000);
        assertContains(run("wait 20"), "[Alice] [Auth] /login", "[Bob] [Auth] /register");
    }

    @Test
    void quitDropsTheSessionAttemptsAndEffects() {
        run("join Alice", "wait 2", "chat Alice /register secret1 secret1", "chat Alice /login wrong");
        // Quitting removes the effects, and after the rejoin the attempt count starts again at
        // 1/5.
        assertContains(run("quit Alice"), "Alice blindness: off", "Alice collidable: true");
        assertContains(run("join Alice", "wait 2", "chat Alice /login wrong"), LOGIN_PROMPT, "(1/5)");
        run("chat Alice /login secret1", "quit Alice");
        // A login does not last through a quit: after rejoining, Alice must log in again and
        // cannot move.
        assertContains(run("join Alice", "wait 2", "move Alice 3 64 3"), LOGIN_PROMPT, "Alice move: cancelled");
    }

    @Test
    void reloadAppliesChangedSettingsAndMessages() throws Exception {
        setConfig("min_password_length: 6", "min_password_length: 10");
        setConfig("characters.", "letters.");
        // secret1 has 7 characters, now under the new minimum of 10, and the changed wording shows
        // that reload also applies new message text.
        assertContains(run("join Alice", "chat Alice /register secret1 secret1"), "at least 10 letters.");
        assertContains(run("auth reload"), "[console] [Auth] Config reloaded.");
    }

    @Test
    void forceLogoutSendsBackToLoginWithAFreshTimeout() {
        run("join Alice", "wait 1000", "chat Alice /register secret1 secret1", "chat Alice /login secret1");
        assertContains(run("auth forcelogout Alice"), "[console] [Auth] Done.", "Alice blindness: on", LOGIN_PROMPT);
        // Alice joined 1000 ticks before the logout but is kicked only 1200 ticks after it, so the
        // timeout restarts at the logout instead of counting from join.
        assertFalse(run("wait 1199").contains("kicked"));
        assertContains(run("wait 1"), "Alice kicked: You took too long to login.");
    }

    @Test
    void unregisterRemovesThePasswordAcrossRestarts() throws Exception {
        run("join Alice", "chat Alice /register secret1 secret1", "chat Alice /login secret1");
        assertContains(run("auth unregister Alice"), "[console] [Auth] Done.", "Alice blindness: on");
        restart();
        // The unregister removed the stored hash from disk, so after the restart she gets the
        // register prompt and a new password is accepted.
        assertContains(run("join Alice", "wait 2", "chat Alice /login secret1"), "[Alice] " + REGISTER_PROMPT);
        assertContains(run("chat Alice /register secret2 secret2"), "You are registered.");
    }

    @Test
    void resetPasswordStoresTheNewOneAndLogsOut() {
        run("join Alice", "chat Alice /register secret1 secret1", "chat Alice /login secret1");
        assertContains(run("auth resetpw Alice newpass1"), "[console] [Auth] The password of Alice is reset.", LOGIN_PROMPT);
        assertContains(run("chat Alice /login secret1"), "Wrong password (1/5).");
        assertContains(run("chat Alice /login newpass1"), "You are logged in.");
    }

    @Test
    void adminCommandsRefuseWithoutPermissionOrArguments() {
        run("join Bob", "chat Bob /register secret1 secret1", "chat Bob /login secret1");
        assertContains(run("chat Bob /auth reload"), "[Bob] [Auth] You do not have permission.");
        String usage = "[console] /auth <reload|forcelogout|unregister|resetpw> [player] [new password]\n";
        // The usage is printed for no subcommand, forcelogout without a name, resetpw without a
        // new password, and an unknown subcommand.
        assertEquals(usage + usage + usage + usage, run("auth", "auth forcelogout", "auth resetpw Bob", "auth nothing"));
        assertEquals("", run("auth forcelogout Nobody"));
        assertContains(run("op Bob", "chat Bob /auth reload"), "[Bob] [Auth] Config reloaded.");
    }

    @Test
    void tabCompletesSubcommandsAndOnlineNamesOnlyForAuth() {
        run("join Alice", "join Bob", "join Bert");
        // f completes to forcelogout, and B gives Bob and Bert in join order; reload takes no
        // name, and /login and /register offer nothing.
        assertEquals("tab: forcelogout\ntab: Bob, Bert\ntab: \ntab: \ntab: \n", run("tab Alice /auth f",
                "tab Alice /auth unregister B", "tab Alice /auth reload ", "tab Alice /login ", "tab Alice /register "));
    }

    @Test
    void passwordHashesAreSaltedAndVerifyOnlyTheRightPassword() {
        String first = Passwords.hash("secret1".toCharArray());
        // The random salt makes two hashes of one password differ, and a value that is no hash
        // verifies nothing.
        assertNotEquals(first, Passwords.hash("secret1".toCharArray()));
        assertTrue(Passwords.verify("secret1".toCharArray(), first));
        assertFalse(Passwords.verify("secret2".toCharArray(), first));
        assertFalse(Passwords.verify("secret1".toCharArray(), "not a hash"));
    }
}
