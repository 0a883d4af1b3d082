package launcher;

import gameserver.GameServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric as a device would (see LaunchRun), with the game server
 * stand-in on this machine. Argument: the folder for the screenshot (default target).
 */
public class AppLauncher {
    public static void main(String[] args) throws Exception {
        System.setProperty("launcher.out", args.length > 0 ? args[0] : "target");
        GameServer server = GameServer.start();
        Result result = JUnitCore.runClasses(LaunchRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
