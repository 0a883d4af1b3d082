/*
 * Drives one launch end to end under Robolectric. The Runner loads the resource config from
 * launcher.res, and launch() builds the manifest's launcher activity. It then polls the main
 * looper up to 600 times, 50 ms apart, answering dialogs until that activity starts another
 * screen. That screen is built and run for about two seconds; its visible texts are printed and a
 * PNG is written to the launcher.out folder. The answered list is shared by every answerDialogs
 * call in the run, so each dialog is pressed once.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Plays the device: creates the application from the manifest, starts the launcher activity,
 * answers its dialogs as a player would (the negative button where there is one, else the
 * positive), follows it to the next screen, prints the texts there and writes a screenshot.
 * Not a test of its own: AppLauncher runs it.
 */
@RunWith(LaunchRun.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchRun {
    /** Reads the linked resources' config from the folder given as launcher.res (by the pom). */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(new File(System.getProperty("launcher.res", "target/res"), "com/android/tools/test_config.properties"))) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return properties;
        }
    }

    /**
     * A dialog can still be listed and showing after its button was pressed; this list keeps it
     * from being pressed again on later polls.
     */
    private final List<Dialog> answered = new ArrayList<>();

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The launch intent names the manifest's launcher activity, and its class is loaded by
        // name, so the run works with whichever activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity: " + launch.getComponent().getClassName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

        Intent next = null;
        // At most 600 rounds of 50 ms, about 30 seconds. Each round runs the posted main-looper
        // work and answers new dialogs, whose buttons may lead to the next screen, then sleeps so
        // background threads can progress.
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            answerDialogs();
            next = shadowOf(splash.get()).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        if (next == null) throw new AssertionError("the launcher activity started no other screen");
        System.out.println("Started: " + next.getComponent().getClassName());
        // The splash is paused before the next screen is set up, in the order the platform uses.
        // It is stopped and destroyed only if it finished itself.
        splash.pause();
        ActivityController<? extends Activity> main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        if (splash.get().isFinishing()) splash.stop().destroy();

        // Runs the screen for two seconds, so that its per-second refresh has come.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            answerDialogs();
            Thread.sleep(50);
        }
        // A last idle runs the work that the final sleep let through before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen " + main.get().getClass().getName() + ":");
        View decor = main.get().getWindow().getDecorView();
        printTexts(decor, "  ");
        // The bitmap takes the decor view's laid-out size; drawing into it yields real pixels
        // because the class runs in NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("launcher.out", "target"), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private void answerDialogs() {
        // Iterates a copy, since pressing a button can show or dismiss dialogs and change the
        // shadow's list.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            // Only androidx AlertDialogs expose their buttons through getButton; hidden and
            // already answered dialogs are skipped.
            if (!dialog.isShowing() || answered.contains(dialog) || !(dialog instanceof AlertDialog)) continue;
            answered.add(dialog);
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
            Button negative = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
            // Worked case: a dialog with only a positive button has its negative absent or hidden,
            // so the positive button is pressed.
            Button button = negative != null && negative.getVisibility() == View.VISIBLE ? negative : ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            System.out.println("  -> pressed [" + button.getText() + "]");
            button.performClick();
            // Idling after each click runs the work the click posted. A dialog that this work
            // shows is not in the copy, so it is caught on the next poll.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is not visible is skipped along with all its children, even children marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only what is on the screen: the rows of the collapsed panel below it are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            // Continuation lines of a multi-line text get the same indent.
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
