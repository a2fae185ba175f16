/*
 * Adds a home-screen entry that opens HomepageActivity on one topic's calculator, either through
 * the launcher install broadcast or as the app's dynamic shortcut. Both paths build the same
 * intent in createShortcutIntent, so the extras HomepageActivity receives (shortcutType "calc",
 * topicName, primaryColor) are set in one place. Both also use an initials icon that IconFactory
 * draws from the topic name and color.
 */
package xyz.oblafen.phywiz.calc.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import java.util.Collections;

import xyz.oblafen.phywiz.calc.HomepageActivity;

public class ShortcutHelper {

    private final ShortcutManager shortcutManager;
    private final Context ctx;

    public ShortcutHelper(Context ctx) {
        this.ctx = ctx;
        shortcutManager = ctx.getSystemService(ShortcutManager.class);
    }

    //Legacy launcher shortcut via broadcast
    public static void installLauncherShortcut(Context context, String topicName, int primaryColor) {
        Intent addShortcut = new Intent();

        Intent shortcutIntent = createShortcutIntent(context, topicName, primaryColor);

        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, topicName);
        // The icon is passed as a bitmap extra, while the dynamic path wraps the same bitmap in an
        // Icon.
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, IconFactory.createInitialsIconBitmap(topicName, primaryColor, context));

        addShortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.getApplicationContext().sendBroadcast(addShortcut);
    }

    private static Intent createShortcutIntent(Context context, String topicName, int primaryColor) {
        Intent shortcutIntent = new Intent(context, HomepageActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK with CLEAR_TASK makes the shortcut start HomepageActivity in a fresh task,
        // clearing any task the app already has.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.putExtra("shortcutType", "calc");
        shortcutIntent.putExtra("topicName", topicName);
        shortcutIntent.putExtra("primaryColor", primaryColor);
        return shortcutIntent;
    }

    //Dynamic shortcuts
    public void createDynamicShortcut(String topicName, int primaryColor) {

        Intent shortcutIntent = createShortcutIntent(ctx, topicName, primaryColor);

        // The topic name doubles as the shortcut id, so repeated calls for one topic reuse a
        // single id.
        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(ctx, topicName)
                .setShortLabel(topicName)
                .setLongLabel("Open " + topicName + " calculator")
                .setIcon(Icon.createWithBitmap(IconFactory.createInitialsIconBitmap(topicName, primaryColor, ctx)))
                .setIntent(shortcutIntent)
                .build();

        // setDynamicShortcuts replaces the whole set, so only the most recently added topic
        // remains as a dynamic shortcut.
        shortcutManager.setDynamicShortcuts(Collections.singletonList(shortcutInfo));
    }
}
