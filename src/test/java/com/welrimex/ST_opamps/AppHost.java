package com.welrimex.ST_opamps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welrimex.ST_opamps.activity.SplashScreen;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.manager.NewsManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of running the app under Robolectric: starts the launcher activity the way
 * Android does, starts each activity the app asks for, lets time pass on the main looper while the
 * loading threads finish, and writes what a screen shows (PNG and its visible texts).
 */
public class AppHost {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** The local stand-in of the maker's web services, and the app's web base pointed at it. */
    public static com.welrimex.ST_opamps.stubs.web.WebServer startWebServer() throws java.io.IOException {
        com.welrimex.ST_opamps.stubs.web.WebServer server = new com.welrimex.ST_opamps.stubs.web.WebServer();
        int port = server.start(com.welrimex.ST_opamps.stubs.web.WebServer.PORT);
        System.setProperty("st.root", "http://127.0.0.1:" + port + "/");
        return server;
    }

    /** What the app threw on any thread (e.g. a calculator's timer thread) while the steps ran. */
    public static List<Throwable> thrown(Runnable steps) {
        List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        return thrown;
    }

    /**
     * A new process: Robolectric gives each test a new Application, while the app's singletons are
     * static. Clears them so each test starts as a freshly started app does.
     */
    public static void newProcess() {
        started.clear();
        try {
            java.lang.reflect.Field stack = com.welrimex.ST_opamps.activity.ProductListActivity.class.getDeclaredField("activityStack");
            stack.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicInteger) stack.get(null)).set(0);
            // FileProvider caches the roots of the previous process's files folder
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> cls : new Class<?>[]{GlobalDataManager.class, NewsManager.class,
                com.welrimex.ST_opamps.manager.ParametricsManager.class,
                com.welrimex.ST_opamps.manager.PreferenceManager.class,
                com.welrimex.ST_opamps.manager.SchematicsCalculationManager.class,
                com.welrimex.ST_opamps.database.STFirebaseDatabase.class,
                com.google.firebase.database.FirebaseDatabase.class}) {
            for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** Launcher intent, splash screen, its 2.5 s, then the activity it hands over to (home). */
    public static Activity startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        Activity splash = start(SplashScreen.class, launch);
        waitForData();
        idle(2600);
        return next(splash);
    }

    /** Lets the main looper run while the catalogue threads post their results. */
    public static void waitForData() {
        long end = System.currentTimeMillis() + 20000;
        do {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end && (GlobalDataManager.getInstance().isSynchronizing()
                || NewsManager.getInstance().isSynchronizing()));
        idle(50);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Activity start(Class<? extends Activity> cls, Intent intent) {
        ActivityController controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle(50);
        return (Activity) controller.get();
    }

    /** Starts the activity that {@code from} asked for last, or returns null when it asked none. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity of class {@code cls} that shows now, e.g. the one Android recreated. */
    public static Activity shown(Class<? extends Activity> cls) {
        for (ActivityController<?> controller : started) {
            Activity activity = (Activity) controller.get();
            if (cls.isInstance(activity) && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Android's part once an activity finished: pause, stop and destroy it. */
    public static void close(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
        idle(50);
    }

    /** Android's part while another activity covers {@code activity}: pause and stop it. */
    public static void stop(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop();
            }
        }
        idle(50);
    }

    /** Android's part when a stopped {@code activity} shows again: restart and resume it. */
    public static void restart(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.restart().resume();
            }
        }
        idle(50);
    }

    /** Writes target/screens/&lt;name&gt;.png (with the dialog on top if one shows) and prints the texts. */
    public static List<String> show(Activity activity, String name) {
        idle(50);
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && !(dialog.isShowing() && ownerOf(dialog) == activity)) {
            dialog = null;
        }
        if (dialog != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            decor.draw(canvas);
            if (dialog != null) {
                View dv = dialog.getWindow().getDecorView();
                canvas.drawColor(Color.argb(153, 0, 0, 0));
                canvas.translate((screen.getWidth() - dv.getWidth()) / 2f, (screen.getHeight() - dv.getHeight()) / 2f);
                dv.draw(canvas);
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            try (OutputStream os = new FileOutputStream(new File(dir, name + ".png"))) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + "): " + texts);
        return texts;
    }

    private static Activity ownerOf(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
