import android.app.Activity;

import com.fenraren.googlebillinglibrary.GooglePayManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Plays Unity's part: sets UnityPlayer.currentActivity to an Activity and calls GooglePayManager
 * once for each line of the calls file (-Dcalls, by default example/calls.txt), as Unity's
 * AndroidJavaObject.Call does. A line is a method's name and its arguments, separated by spaces.
 * What Unity would receive is printed as "JavaReceiveObj.callback json".
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        String calls = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                String[] words = line.trim().split("\\s+");
                call(GooglePayManager.Instance(), words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
    }

    private static void call(Object target, String name, String[] args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                            : types[i] == boolean.class ? Boolean.valueOf(args[i]) : args[i];
                }
                method.invoke(target, values);
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }
}
