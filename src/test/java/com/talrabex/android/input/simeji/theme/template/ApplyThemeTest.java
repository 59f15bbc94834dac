/*
 * Robolectric tests of the header's apply flow, driven by taps on the activity's views and by fake
 * package and secure-settings state. They check which dialog opens when the keyboard app is
 * missing, too old, installed but not the current input method, or current. They also check which
 * intents and broadcasts leave the app, and how the applying dialog reacts to the result broadcast
 * and to the layout change that comes when the keyboard hides.
 */
package com.talrabex.android.input.simeji.theme.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.american.R;
import com.talrabex.android.input.simeji.theme.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The header's apply: install dialog, keyboard launch, apply broadcast and its result. */
@RunWith(RobolectricTestRunner.class)
public class ApplyThemeTest {
    /**
     * The result action the activity listens for; the tests send it themselves with sendBroadcast.
     */
    static final String ACTION_APPLY_RESULT = Constants.SIMEJI_PACKAGE_NAME + ".ACTION_APPLY_THEME_RESULT";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs the keyboard app, enabled, and the default input method or not. */
    static void installKeyboard(int versionCode, boolean isDefault) {
        // Static so MainActivityTest can reuse it. A later call writes the same package and
        // settings again, so it can change the version or the default input method mid-test.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = Constants.SIMEJI_PACKAGE_NAME;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
        String ime = Constants.SIMEJI_PACKAGE_NAME + "/.KeyboardService";
        ContentResolver resolver = app.getContentResolver();
        // The enabled list holds another input method first, so the check has to look past the
        // first id to find the keyboard.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_INPUT_METHODS, "other.ime/.Ime:" + ime);
        // When not default, the default points at the other input method, so the keyboard is
        // enabled but not current.
        Settings.Secure.putString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD, isDefault ? ime : "other.ime/.Ime");
    }

    @Test
    public void missingOrOldKeyboardOffersItsInstall() {
        // No install has been made here, so the keyboard app is missing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.gallery_list_preview_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InstallPopupWindow && dialog.isShowing());
        Spanned desc = (Spanned) ((TextView) dialog.findViewById(R.id.text_desc)).getText();
        Set<String> bold = new HashSet<String>();
        for (StyleSpan span : desc.getSpans(0, desc.length(), StyleSpan.class)) {
            bold.add(desc.subSequence(desc.getSpanStart(span), desc.getSpanEnd(span)).toString());
        }
        // The bold spans of the description must be exactly these three words in any order, since
        // sets are compared.
        assertEquals(Set.of("emojis", "stickers", "themes"), bold);
        dialog.findViewById(R.id.action_install).performClick();
        assertFalse(dialog.isShowing());
        // The install button closes the dialog and opens the store page for the keyboard package.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + Constants.SIMEJI_PACKAGE_NAME, store.getDataString());

        // One below the lowest supported version is handled like a missing app, and a tap on the
        // header view runs the same check as the apply button.
        installKeyboard(Constants.SIMEJI_LOWEST_VERSION_CODE - 1, true);
        activity.findViewById(R.id.header_view).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InstallPopupWindow && dialog.isShowing());
        dialog.findViewById(R.id.action_no).performClick();
        assertFalse(dialog.isShowing());
        // The "no" button only closes the dialog, and no activity starts.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void keyboardNotCurrentIsStartedWithTheThemeBundle() {
        // Installed at exactly the lowest version, enabled but not default.
        installKeyboard(Constants.SIMEJI_LOWEST_VERSION_CODE, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.gallery_list_preview_btn).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Constants.SIMEJI_PACKAGE_NAME, launch.getPackage());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The launch carries the theme bundle's keys as top-level extras, as putExtras copies
        // them, with this app's package as the theme's package.
        assertEquals(app.getPackageName(), launch.getStringExtra("theme_extpackage"));
        assertEquals("American", launch.getStringExtra("theme_name"));
        assertEquals("theme_american", launch.getStringExtra("theme_id"));
        assertEquals(1, launch.getIntExtra("theme_version", 0));
        assertEquals("american", launch.getStringExtra("theme_key"));
        // When the app is launched rather than asked to apply, no apply broadcast is sent.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void currentKeyboardAppliesAndItsResultIsShown() {
        installKeyboard(Constants.SIMEJI_LOWEST_VERSION_CODE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.gallery_list_preview_btn).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, since others may have been sent before it.
        Intent apply = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Constants.ACTION_APPLY_THEME, apply.getAction());
        Bundle bundle = apply.getBundleExtra("bundle");
        assertEquals("theme_american", bundle.getString("theme_id"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ApplyingPopupWindow && dialog.isShowing());
        // The applying dialog starts its animation at once, before any result arrives.
        assertNotNull(dialog.findViewById(R.id.animation).getAnimation());

        app.sendBroadcast(new Intent(ACTION_APPLY_RESULT));
        // Idling the main looper delivers the broadcast and runs whatever it posts.
        shadowOf(Looper.getMainLooper()).idle();
        // A result with no "result" extra does not close the dialog; it reveals the enable and
        // preview-edit views.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.enable).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.preview_edit_layout).getVisibility());
        // Another apply on the same dialog after its finish animation was hidden shows it again.
        View animation = dialog.findViewById(R.id.animation);
        // Advances fake time by two seconds, past the point where the animation view turns
        // invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, animation.getVisibility());
        app.sendBroadcast(new Intent(ACTION_APPLY_RESULT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, animation.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((ApplyingPopupWindow) dialog).startApplyingAnimation();
        assertEquals(View.VISIBLE, animation.getVisibility());

        app.sendBroadcast(new Intent(ACTION_APPLY_RESULT).putExtra("result", "Theme set"));
        shadowOf(Looper.getMainLooper()).idle();
        // A result carrying text is shown as a toast and closes the dialog.
        assertEquals("Theme set", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resultWhileKeyboardNotCurrentChangesNothingAndKeyboardClosingClosesTheDialog() {
        installKeyboard(Constants.SIMEJI_LOWEST_VERSION_CODE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.gallery_list_preview_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Installing again as non-default makes the keyboard stop being current before the result
        // arrives.
        installKeyboard(Constants.SIMEJI_LOWEST_VERSION_CODE, false);
        app.sendBroadcast(new Intent(ACTION_APPLY_RESULT).putExtra("result", "Theme set"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // The result is ignored: the dialog stays open and no toast appears.
        assertEquals(0, ShadowToast.shownToastCount());

        // The root's bottom growing by more than a third of the screen, as when the keyboard hides.
        View root = activity.findViewById(R.id.scroll_view);
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // A first layout with bottom 100 leaves the dialog open.
        root.layout(0, 0, root.getWidth(), 100);
        assertTrue(dialog.isShowing());
        // On a 1920-pixel screen, 1920 / 3 + 1 = 641, so the bottom moves from 100 to 741, just
        // over a third, and the dialog closes.
        root.layout(0, 0, root.getWidth(), 100 + screenHeight / 3 + 1);
        assertFalse(dialog.isShowing());
    }
}
