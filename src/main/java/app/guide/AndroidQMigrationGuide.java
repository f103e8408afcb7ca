/*
 * Decides whether to offer moving the user's authored landscapes on Android 10 and later, and when
 * launched runs a StorageWizard in migration mode. needsMigrationGuide is the static gate checked
 * before launching. It stays quiet for 24 hours after each launch, using a stored timestamp, and
 * turns the guide off for good once the listed folder is empty. launch builds the wizard and
 * subscribes once to its finish event. That listener stores the show-again choice, finishes the
 * guide and starts LandscapeMigration only on an OK result. If the guide is cancelled first,
 * doFinish cancels any wizard still open.
 */
package app.guide;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import app.home2.MainFragment;

import debug.Assert;

import files.StorageDirectory;

import java.io.File;
import java.util.List;

import migration.LandscapeMigration;

import permissions.Permissions;

import rs.lib.mp.event.EventListener;

import storage.StorageAccessMode;

import time.DateUtils;

import wizard.StorageWizard;

import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;

public class AndroidQMigrationGuide extends BaseController {
    private StorageWizard wizard;
    private EventListener<StorageWizard.Result> wizardListener = new EventListener<StorageWizard.Result>() {
        @Override
        public void onEvent(StorageWizard.Result e) {
            GeneralOptions generalOptions = GeneralOptions.INSTANCE;
            // The show-again choice is saved before the cancel check, so it persists even when the
            // guide was cancelled.
            generalOptions.getAuthoredLandscapesAndroidQMigrationGuide().setToShow(wizard.isShowAgain());
            wizard = null;
            // A cancelled guide is not finished again here, and no migration starts.
            if (isCancelled) return;
            finish();
            if (StorageWizard.Result.OK == e) {
                startMigration();
            }
        }
    };

    public AndroidQMigrationGuide(GuideHost host) {
        super(host);
    }

    public static boolean needsMigrationGuide(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        GeneralOptions generalOptions = GeneralOptions.INSTANCE;
        if (!generalOptions.getAuthoredLandscapesAndroidQMigrationGuide().getToShow()) {
            return false;
        }
        if(GeneralSettings.isLandscapeMovedToStorage()) {
            return false;
        }
        long time = DateUtils.now();
        long timestamp = generalOptions.getAuthoredLandscapesAndroidQMigrationGuide().getTimestamp();
        // 24 * 3600 * 1000 = 86,400,000 ms, one day; a launch 10 hours ago returns false.
        if (!DateUtils.isUnset(timestamp) && (time - timestamp) < 24 * 3600 * 1000) {
            return false;
        }
        if (!Permissions.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return false;
        }
        String dir = new StorageDirectory(context).getPath(1);
        File dirFile = new File(dir);
        List<File> list = StorageDirectory.listFiles(dirFile);
        // An empty folder leaves nothing to migrate, so the guide is switched off permanently
        // rather than checked again.
        if (list.isEmpty()) {
            generalOptions.getAuthoredLandscapesAndroidQMigrationGuide().setToShow(false);
            return false;
        }
        return true;
    }

    private void startMigration() {
        LandscapeMigration migrationService = new LandscapeMigration();
        migrationService.start();
    }

    @Override
    protected void doFinish() {
        super.doFinish();
        if (isCancelled) {
            if (wizard != null) {
                wizard.cancel();
                wizard = null;
            }
        }
    }

    @Override
    protected void launch() {
        // launch expects no wizard left over from an earlier run.
        Assert.assertNull(this.wizard, "Wizard NOT null");
        MainFragment fragment = host.getMainFragment();
        wizard = new StorageWizard(fragment, fragment.getActivityResultController());
        wizard.onFinish.once(wizardListener);
        wizard.start(StorageAccessMode.MIGRATION);
        // The launch time opens the one-day quiet period that needsMigrationGuide checks.
        GeneralOptions.INSTANCE.getAuthoredLandscapesAndroidQMigrationGuide().setTimestamp(DateUtils.now());
    }
}
