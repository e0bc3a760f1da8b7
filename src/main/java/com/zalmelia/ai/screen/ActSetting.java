/*
 * Runs the settings screen: onCreate inflates the view binding, and setupViews wires each row to a
 * static handler that receives this activity. Handlers toggle stored preferences, open other
 * screens, external pages or system settings, and ask for storage permission before the trash bin
 * opens. The theme switch saves its choice and leaves the screen at once. A RESULT_OK from the
 * tags list is passed back through onBackPressed as this screen's own result.
 */
package com.zalmelia.ai.screen;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalmelia.ai.R;

import databinding.SettingBinding;

import s6.SubscriptionFragment;
import s6.SubscriptionPrefs;

import app.dialogs.AppPrefs;
import app.dialogs.DateUtils;

public final class ActSetting extends ActBase {

    // ViewBinding
    private SettingBinding binding;

    // Permission codes
    private final int requestCode = 11121;

    // Flags / logic
    private boolean settingChanged = false;

    /** Flips the dark mode switch from its row. */
    private static void onToggleSwitchClick(final ActSetting act, View view) {
        // Flipping the switch fires its checked-change listener, so this row click ends in
        // onThemeSwitchChanged, which saves the theme and closes the screen.
        final SettingBinding b = act.binding;
        if (b != null && b.darkModeSwitch != null) {
            b.darkModeSwitch.setChecked(!b.darkModeSwitch.isChecked());
        }
    }


    /** Opens an external page; a missing handler is only logged. */
    private static void openExternalLink(final ActSetting act, View view) {
        try { DateUtils.openExternalPage(act); }
        catch (ActivityNotFoundException ex) { ex.printStackTrace(); }
    }

    private void openTrashBin() {
        // The static mode is set before startActivity, so it already holds "Group" when
        // ActTrashBinView is created. This method is reached from the row click when permissions
        // are held and from a granted permission result.
        DateUtils.openMode = "Group";
        startActivity(new Intent(this, ActTrashBinView.class));
    }

    private void applyThemeMode(final int appCompatMode, final int saveValue) {
        // The night mode is applied first. saveThemeAndExit then stores the value and calls
        // onBackPressed, so the screen closes right after the switch.
        AppCompatDelegate.setDefaultNightMode(appCompatMode);
        saveThemeAndExit(saveValue);
    }

    private void showBottomSheet() {
        // Any sheet already shown under the same tag is removed in this same transaction, so
        // repeated clicks leave one sheet. show commits the transaction, and because it is on the
        // back stack, Back dismisses the sheet first.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final Fragment fragmentByTag =
                getSupportFragmentManager().findFragmentByTag(SubscriptionFragment.class.getName());
        if (fragmentByTag != null) {
            transaction.remove(fragmentByTag);
        }
        transaction.addToBackStack(null);
        new SubscriptionFragment().show(transaction, SubscriptionFragment.class.getName());
    }

    private int loadThemeMode() {
        // Falls back to themeDefault when nothing has been saved. setupViews leaves the switch as
        // laid out for any value other than themeLight or themeDark.
        return getSharedPreferences(DateUtils.themePrefsName, MODE_PRIVATE)
                .getInt(DateUtils.themeKey, DateUtils.themeDefault);
    }

    private void setupViews() {

        // --- Premium / subscription visibility ---
        if (SubscriptionPrefs.instance.isPremium()) {
            final SettingBinding b = binding;
            final View premiumButton = b != null ? b.premiumButton : null;
            Intrinsics.checkNotNull(premiumButton);
            premiumButton.setVisibility(8);
        } else {
            final SettingBinding b = binding;
            final View premiumButton = b != null ? b.premiumButton : null;
            Intrinsics.checkNotNull(premiumButton);
            premiumButton.setVisibility(View.VISIBLE);
        }
        final ActSetting self = this;
        // Each lambda captures self, so the static handlers all act on this activity instance.
        binding.premiumButton.setOnClickListener(view -> onBottomSheetClick(self, view));

        // --- Option switch ---
        if (binding != null && (binding.optionSwitch) != null) {
            // The switch shows the stored flag on entry, and onToggleClick keeps the two in step
            // afterwards.
            binding.optionSwitch.setChecked(AppPrefs.INSTANCE.isShowTools());
        }
        if (binding != null && (binding.optionRow) != null) {
            binding.optionRow.setOnClickListener(view -> onToggleClick(self, view));
        }

        // --- Tags list ---
        binding.tagsRow.setOnClickListener(view -> openTagsList(self, view));

        // --- Trash bin (needs storage permissions) ---
        if (binding != null && (binding.trashRow) != null) {
            // The trash bin is reached only through onStoragePermissionClick, which asks for the
            // permissions first when they are missing.
            binding.trashRow.setOnClickListener(view -> onStoragePermissionClick(self, view));
        }

        // --- App notifications ---
        if (binding != null && (binding.notificationRow) != null) {
            binding.notificationRow.setOnClickListener(view -> openNotificationSettings(self, view));
        }

        // --- All tools ---
        if (binding != null && (binding.allToolsRow) != null) {
            binding.allToolsRow.setOnClickListener(view -> onAllToolsClick(self, view));
        }

        // --- Dark / theme switch ---
        final int themeMode = loadThemeMode();
        if (themeMode == DateUtils.themeLight) {
            binding.darkModeSwitch.setChecked(false);
        } else if (themeMode == DateUtils.themeDark) {
            binding.darkModeSwitch.setChecked(true);
        }
        binding.darkModeSwitch.setOnCheckedChangeListener(
                (CompoundButton buttonView, boolean isChecked) ->
                        onThemeSwitchChanged(self, buttonView, isChecked));

        // --- Dark mode row ---
        if (binding != null && (binding.darkModeRow) != null) {
            binding.darkModeRow.setOnClickListener(view -> onToggleSwitchClick(self, view));
        }

        // --- External page ---
        if (binding != null && (binding.externalRow) != null) {
            binding.externalRow.setOnClickListener(view -> openExternalLink(self, view));
        }

        // --- Policy ---
        if (binding != null && (binding.policyRow) != null) {
            binding.policyRow.setOnClickListener(view -> onOpenPolicyClick(self, view));
        }

        // --- Website 1 ---
        if (binding != null && (binding.websiteRow) != null) {
            binding.websiteRow.setOnClickListener(view -> openWebsite(self, view));
        }

        // --- Feedback email ---
        if (binding != null && (binding.feedbackRow) != null) {
            binding.feedbackRow.setOnClickListener(view -> sendFeedbackEmail(self, view));
        }

        // --- Website 2 ---
        if (binding != null && (binding.websiteAltRow) != null) {
            binding.websiteAltRow.setOnClickListener(view -> openWebsiteAlt(self, view));
        }

        // --- Back button ---
        if (binding != null && (binding.backButton) != null) {
            binding.backButton.setOnClickListener(view -> onBackClick(self, view));
        }
    }

    /** Shows the subscription bottom sheet. */
    private static void onBottomSheetClick(final ActSetting act, View view) {
        act.showBottomSheet();
    }

    /** Flips the option switch and stores the new state. */
    private static void onToggleClick(final ActSetting act, View view) {
        final SettingBinding b = act.binding;
        // Reads the current switch state and writes the opposite to both the switch and AppPrefs.
        // For example, a checked switch becomes unchecked and setShowTools(false) is stored.
        if (b.optionSwitch.isChecked()) {
            final SettingBinding b2 = act.binding;
            if (b2 != null && (b2.optionSwitch) != null) b2.optionSwitch.setChecked(false);
            AppPrefs.INSTANCE.setShowTools(false);
        } else {
            final SettingBinding b2 = act.binding;
            if (b2 != null && (b2.optionSwitch) != null) b2.optionSwitch.setChecked(true);
            AppPrefs.INSTANCE.setShowTools(true);
        }
    }

    /** Opens the privacy policy. */
    private static void onOpenPolicyClick(final ActSetting act, View view) {
        DateUtils.openPolicy(act);
    }

    /** Opens the support website. */
    private static void openWebsite(final ActSetting act, View view) {
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")));
    }

    /** Sends an email to support. */
    private static void sendFeedbackEmail(final ActSetting act, View view) {
        // SENDTO with a mailto Uri targets email handlers, and the chooser lets the user pick one
        // each time. The subject comes from resources and the body is "Help".
        final Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", act.getString(R.string.app_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                act.getString(R.string.mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT, "Help");
        act.startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /** Opens a second website. */
    private static void openWebsiteAlt(final ActSetting act, View view) {
        // Opens the same address as openWebsite.
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")));
    }

    /** Back button handler. */
    private static void onBackClick(final ActSetting act, View view) {
        // Goes through this class's onBackPressed, so a pending RESULT_OK is set before leaving.
        act.onBackPressed();
    }

    /**
     * Opens the tags list editor; flags settingChanged on OK result.
     */
    private static void openTagsList(final ActSetting act, View view) {
        // Request code 1001 is the one onActivityResult checks before setting settingChanged.
        act.startActivityForResult(new Intent(act, ActTagsList.class), 1001);
    }

    /**
     * Storage permission entry point:
     *  - Already granted -> go to trash bin
     *  - Otherwise       -> request them
     */
    private static void onStoragePermissionClick(final ActSetting act, View view) {
        if (AppPrefs.INSTANCE.hasStoragePermissions(act)) {
            act.openTrashBin();
        } else {
            AppPrefs.INSTANCE.requestStoragePermissions(act, act.requestCode);
        }
    }

    /** Opens this app's notification settings page. */
    private static void openNotificationSettings(final ActSetting act, View view) {
        // FLAG_ACTIVITY_NEW_TASK runs the system page in its own task. The package extra points it
        // at this app, and the channel extra names a single channel.
        final Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, "MY_CHANNEL_ID");
        act.startActivity(intent);
    }

    /**
     * Bumps the click counter, then opens All Tools through the helper's callback.
     */
    private static void onAllToolsClick(final ActSetting act, View view) {
        // The counter is raised before showAd is called. The All Tools screen is opened only from
        // the callback passed to showAd.
        act.getStore().clickCount++;
        act.getStore().showAd(true, act, () -> startAllTools(act));
    }

    // Navigates to ActAllTools.
    private static void startAllTools(final ActSetting act) {
        act.startActivity(new Intent(act, ActAllTools.class));
    }

    /** Selects appcompat dark/light mode and persists the choice. */
    private static void onThemeSwitchChanged(final ActSetting act,
                                             CompoundButton buttonView, boolean isChecked) {
        final SharedPreferences prefs =
                act.getSharedPreferences(DateUtils.themePrefsName, MODE_PRIVATE);
        // Example: checking the switch stores themeDark, switches to MODE_NIGHT_YES, and then
        // saveThemeAndExit stores themeDark again and leaves. Unchecking does the same with
        // themeLight and MODE_NIGHT_NO. The return keeps the light branch from running after the
        // dark one.
        if (isChecked) {
            prefs.edit().putInt(DateUtils.themeKey, DateUtils.themeDark).apply();
            act.applyThemeMode(AppCompatDelegate.MODE_NIGHT_YES, DateUtils.themeDark);
            return;
        }
        prefs.edit().putInt(DateUtils.themeKey, DateUtils.themeLight).apply();
        act.applyThemeMode(AppCompatDelegate.MODE_NIGHT_NO, DateUtils.themeLight);
    }


    /**
     * Public, so callers other than the theme switch can store a mode and close the screen. The
     * exit goes through onBackPressed and so still carries any RESULT_OK from the tags list.
     */
    public final void saveThemeAndExit(final int newThemeMode) {
        final SharedPreferences pref =
                getSharedPreferences(DateUtils.themePrefsName, MODE_PRIVATE);
        pref.edit().putInt(DateUtils.themeKey, newThemeMode).apply();
        onBackPressed();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a tags list that was cancelled, leave the flag as it is.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            settingChanged = true;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only if the tags list returned OK, before leaving so that it reaches
        // the main screen. Otherwise the result is left untouched.
        if (settingChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is assigned before setupViews, which dereferences it directly in several
        // places.
        binding = SettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
    }

    @Override
    public void onRequestPermissionsResult(final int reqCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        // Other request codes and empty result arrays, which a cancelled request can produce, are
        // ignored.
        if (grantResults.length > 0 && reqCode == requestCode) {
            // From API 29 the first two results are checked, below it the first three. A denial
            // shows the dialog that leads to the app's settings, rather than asking again, which
            // a do-not-ask-again denial would refuse at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final boolean bothGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (bothGranted) {
                    openTrashBin();
                } else {
                    AppPrefs.INSTANCE.showPermissionDialog(this);
                }
                return;
            }
            // Below Q the first three results must all be granted. For example, GRANTED, GRANTED,
            // DENIED shows the permission dialog instead of opening the trash bin.
            final boolean hasWrite = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            final boolean hasRead = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            final boolean hasAll = hasWrite && hasRead && grantResults[2] == PackageManager.PERMISSION_GRANTED;
            if (hasAll) {
                openTrashBin();
            } else {
                AppPrefs.INSTANCE.showPermissionDialog(this);
            }
        }
    }
}
