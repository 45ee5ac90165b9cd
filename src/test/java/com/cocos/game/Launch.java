/*
 * Runs a session of the app from the command line under Robolectric. It gives the device an
 * ANDROID_ID, launches AppActivity with a MAIN or VIEW intent, and then replays the calls file
 * line by line. For each line it invokes the named BridgeUtil method by reflection, prints the
 * arguments and result, idles the main looper and prints every activity the call started for a
 * result. Logs also go to standard output, so the console holds the whole record.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

/**
 * The start: launches AppActivity under Robolectric as Android does, then plays the game's side.
 * Each line of the file named by -Dcalls is one public static BridgeUtil call, its name and its
 * arguments separated by tabs; -Duri launches with that link as a VIEW intent.
 * Run: mvn -q test -Dtest=Launch -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // A device has an ANDROID_ID; Robolectric's has none until it is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString().substring(24));

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("uri") != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("uri")));
        intent.setClass(RuntimeEnvironment.getApplication(), AppActivity.class);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // A limit of -1 keeps trailing empty fields, so "mmpEvent\tregister\t" splits into
            // "mmpEvent", "register" and an empty last argument.
            String[] words = line.split("\t", -1);
            // Copying into an Object[] lets the int arguments be swapped in place below.
            Object[] args = Arrays.copyOfRange(words, 1, words.length, Object[].class);
            // Methods are matched by name and argument count only; getMethods has no fixed order,
            // so with two overloads of the same count either one may be picked.
            Method method = Arrays.stream(BridgeUtil.class.getMethods())
                    .filter(m -> m.getName().equals(words[0]) && m.getParameterCount() == args.length)
                    .findFirst().orElseThrow(() -> new NoSuchMethodException(line));
            for (int i = 0; i < args.length; i++) {
                // Only int parameters are converted, and all others get the text as written; text
                // that is not a number throws NumberFormatException.
                if (method.getParameterTypes()[i] == int.class) args[i] = Integer.parseInt((String) args[i]);
            }
            System.out.println("> " + words[0] + Arrays.toString(args));
            Object result = method.invoke(null, args);
            System.out.println("< " + words[0] + (method.getReturnType() == void.class ? "" : " returned " + result));
            // Idling after each call lets posted callbacks reach the game before the next line
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
            // Draining the queue prints each started screen once; nothing answers these screens,
            // so their results never arrive.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                System.out.println("  started " + started.intent + " " + started.intent.getExtras() + ", request code " + started.requestCode);
            }
        }
    }
}
