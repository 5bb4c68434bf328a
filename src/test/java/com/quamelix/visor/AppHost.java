package com.quamelix.visor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import readerstub.ReaderService;

/**
 * Plays the system's part for the app under Robolectric: the reader stand-in runs, the launcher
 * activity is built, and each activity the app starts is built in turn, paused, stopped, restarted
 * and destroyed as Android would. AsyncTasks run on one background thread, as AsyncTask.execute
 * does, and are counted so the host knows when the app has settled.
 */
public class AppHost {

    private static final long TIMEOUT_MS = 30000;

    private static final AtomicInteger runningTasks = new AtomicInteger();
    private static final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "app-async");
        thread.setDaemon(true);
        return thread;
    });

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final List<Intent> externalIntents = new ArrayList<>();
    public final ReaderService server;

    private AppHost() {
        // Work an earlier test left running ends before this app starts
        while (runningTasks.get() > 0) {
            sleep();
        }
        server = ReaderService.startOnce();
        server.reset();
        resetAppState();
        // As the system does, the connectivity state is a sticky broadcast
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            runningTasks.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    runningTasks.decrementAndGet();
                }
            });
        });
    }

    /** A fresh app on a fresh stand-in, started from its launcher activity. */
    public static AppHost launch() {
        AppHost host = new AppHost();
        host.open(new Intent(RuntimeEnvironment.getApplication(), LGSplashActivity.class));
        host.run();
        return host;
    }

    /** A fresh app whose stand-in already runs, without starting any activity yet. */
    public static AppHost prepare() {
        return new AppHost();
    }

    public Activity top() {
        return activities.peek().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) top().findViewById(id);
    }

    public void click(View view) {
        view.performClick();
        run();
    }

    public void click(int id) {
        click(view(id));
    }

    /** Back, as the system delivers it to the top activity. */
    public void back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run();
    }

    /** The system recreates the activity of that class, as on a rotation; it comes back in the state it was in. */
    public void recreate(Class<? extends Activity> activityClass) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get().getClass() == activityClass) {
                controller.recreate();
            }
        }
        run();
    }

    /** Intents the app started for activities that are not its own (sharing, e-mail). */
    public List<Intent> externalIntents() {
        return externalIntents;
    }

    public String latestAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Lets the app work until it has nothing left to do, following the activities it starts. */
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null) {
                open(next);
            } else if (!activities.isEmpty() && top().isFinishing()) {
                closeTop();
            } else if (runningTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            } else {
                sleep();
            }
        }
        throw new AssertionError("the app did not settle");
    }

    private void open(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            externalIntents.add(intent);
            return;
        }
        Class<? extends Activity> activityClass = activityClass(intent);
        // Only the resumed activity, the top one, is paused
        ActivityController<? extends Activity> previous = activities.peek();
        if (previous != null) {
            previous.pause();
        }
        List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && contains(activityClass)) {
            // Standard launch mode: the activities above the instance of exactly that class, and that instance, go
            do {
                cleared.add(activities.pop());
            } while (cleared.get(cleared.size() - 1).get().getClass() != activityClass);
        }
        activities.push(Robolectric.buildActivity(activityClass, intent).setup());
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing() && activities.remove(previous)) {
                previous.destroy();
            }
        }
        cleared.forEach(ActivityController::destroy);
    }

    private void closeTop() {
        ActivityController<? extends Activity> finished = activities.pop();
        finished.pause();
        ActivityController<? extends Activity> below = activities.peek();
        if (below != null) {
            if (finished.getIntent().getComponent() != null) {
                shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished.get()).getResultCode(),
                        shadowOf(finished.get()).getResultIntent());
            }
            below.restart().resume();
        }
        finished.stop().destroy();
    }

    private boolean contains(Class<? extends Activity> activityClass) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get().getClass() == activityClass) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees on the top activity. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(top().getWindow().getDecorView(), texts);
        return texts;
    }

    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app keeps its state in static fields, as a process does; Robolectric keeps one class
     * loader for all tests, so a new process is started by clearing them.
     */
    private static void resetAppState() {
        Object connectionSource = staticValue("com.quamelix.visor.core.db.LGOrmLiteManager", "connectionSource");
        if (connectionSource != null) {
            try {
                ((SQLiteOpenHelper) field(connectionSource.getClass(), "helper").get(connectionSource)).close();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        DaoManager.clearCache();
        setStatic("com.quamelix.visor.activities.LGActivity", "currentActivity", null);
        setStatic("com.quamelix.visor.core.db.LGOrmLiteManager", "connectionSource", null);
        setStatic("com.quamelix.visor.core.db.LGOrmLiteManager", "daosByClass", null);
        setStatic("com.quamelix.visor.model.LGUser", "sharedInstance", null);
        setStatic("com.quamelix.visor.model.LGEdicion", "sharedInstance", null);
        setStatic("com.quamelix.visor.model.LGCategoria", "sharedInstance", null);
        setStatic("com.quamelix.visor.model.LGPromocion", "sharedInstance", null);
        setStatic("com.quamelix.visor.model.LGCarritoDetalle", "detalleToBuy", null);
        setStatic("com.pririvel.commons.utils.KJFileCache", "encryptionKey", null);
        setStatic("com.pririvel.commons.utils.KJImageLoaderStack", "pendingViews", new java.util.Stack<>());
        setStatic("com.pririvel.commons.utils.KJImageLoaderStack", "currentLoadings", 0);
        setStatic("com.quamelix.visor.utils.LGMeasureUtils", "SCREEN_SIZE", com.quamelix.visor.core.LGApplication.getScreenSize());
    }

    private static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object staticValue(String className, String fieldName) {
        try {
            return field(Class.forName(className), fieldName).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(String className, String fieldName, Object value) {
        try {
            field(Class.forName(className), fieldName).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
