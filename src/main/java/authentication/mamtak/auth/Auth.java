/*
 * Wires the plugin together on enable. It writes the default config if none exists and initializes
 * the message helper, then builds the store and the session service before the auth service that
 * needs both, and builds the reminder service on top of auth. The commands, one shared tab
 * completer and three listeners all receive these same instances, so login state lives in a single
 * SessionService. On disable the reminder timer is stopped and any pending timeout kicks are
 * cancelled.
 */
package authentication.mamtak.auth;

import authentication.mamtak.auth.command.AuthAdminCommand;
import authentication.mamtak.auth.command.LoginCommand;
import authentication.mamtak.auth.command.RegisterCommand;
import authentication.mamtak.auth.listener.PlayerAuthBlockerListener;
import authentication.mamtak.auth.listener.PlayerJoinListener;
import authentication.mamtak.auth.listener.PlayerQuitListener;
import authentication.mamtak.auth.service.AuthService;
import authentication.mamtak.auth.service.ReminderService;
import authentication.mamtak.auth.service.SessionService;
import authentication.mamtak.auth.storage.PlayerStore;
import authentication.mamtak.auth.tab.AuthTab;
import authentication.mamtak.auth.util.Msg;

import org.bukkit.plugin.java.JavaPlugin;

public final class Auth extends JavaPlugin {

    private PlayerStore playerStore;
    private SessionService sessionService;
    private AuthService authService;
    private ReminderService reminderService;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Msg is initialized before any service, command or listener exists that could send a
        // message through it.
        Msg.init(this);

        playerStore = new PlayerStore(this);
        sessionService = new SessionService(this);
        authService = new AuthService(this, playerStore, sessionService);
        reminderService = new ReminderService(this, authService);

        // Commands
        getCommand("register").setExecutor(new RegisterCommand(authService));
        getCommand("login").setExecutor(new LoginCommand(authService));
        getCommand("auth").setExecutor(new AuthAdminCommand(this, authService, playerStore, sessionService));

        // Tab
        AuthTab tab = new AuthTab();
        // getCommand returns null for a name not declared in the plugin descriptor, so register,
        // login and auth must each be listed there.
        getCommand("register").setTabCompleter(tab);
        getCommand("login").setTabCompleter(tab);
        getCommand("auth").setTabCompleter(tab);

        // Listeners
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(authService), this);
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(sessionService, authService), this);
        getServer().getPluginManager().registerEvents(new PlayerAuthBlockerListener(this, authService), this);

        reminderService.start();
        getLogger().info("Auth enabled.");
    }

    @Override
    public void onDisable() {
        // Stopping reminders and then cancelling timeout tasks leaves no scheduled task of this
        // plugin that could message or kick players after disable.
        reminderService.stop();
        sessionService.shutdown();
        getLogger().info("Auth disabled.");
    }
}
