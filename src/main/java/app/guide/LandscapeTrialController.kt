/*
 * Decides what to show when a landscape's trial is checked. If no trial days remain, an
 * expired-trial dialog appears. A rewarded trial gets an unlocked notice, and any other case gets
 * a full-version offer. checkTrial is the entry point. Trial state lives on the LandscapeInfo
 * looked up by landscapeId and is written back with apply. Declining or cancelling the expired
 * dialog switches the home city and the geo location back to the village landscape if they used
 * this one.
 */
package app.guide

import activity.IntentResultCallback
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import app.home2.MainFragment
import controller.GuideController
import core.Clock
import core.ErrorReporter
import locale.Settings
import reward.RewardUnlocker
import rs.lib.mp.event.EventListener
import session.AppSession
import unlock.LandscapeUnlockDialog
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

class LandscapeTrialController(host: GuideHost, private val landscapeId: String) : GuideController(host) {
    var trialChecked = false


    /**
     * Trial fields are reset only when the counter is zero. Then, for the main location's city
     * info and the geo location separately, the landscape id is replaced only if it currently
     * equals landscapeId. The location manager is applied after both edits.
     */
    private fun replaceWithVillage() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        if (info.trialDaysCounter == 0) {
            info.trialTimestamp = 0L
            info.isRewardedTrial = false
        }
        val locationManager = AppSession.instance.model.locationManager
        val home = win().model.location
        val mainLocationInfo = home.mainInfo ?: error("Required value was null.")
        val cityInfo = mainLocationInfo.resolveCityInfo()
        if (cityInfo.landscapeId == landscapeId) {
            cityInfo.landscapeId = "com.yowindow.village"
            cityInfo.apply()
            mainLocationInfo.requestDelta().all = true
            mainLocationInfo.apply()
        }

        val location = locationManager.geoLocationInfo
        if (location.landscape == landscapeId) {
            location.landscape = "com.yowindow.village"
            location.apply()
        }
        locationManager.apply()
    }

    private fun onTrialDeclined() {
        replaceWithVillage()
        finish()
    }

    private fun onTrialUnlocked() {
        showUnlockedDialog()
    }

    /**
     * The close and later buttons are hidden, so the user has to unlock, decline, cancel or pick
     * another landscape.
     */
    private fun showTrialExpiredDialog() {
        val mainFragment = win().fragment as MainFragment

        val info = LandscapeInfoCollection.get(landscapeId) ?: error("Required value was null.")
        val dialog = LandscapeUnlockDialog(mainFragment, Settings.get("Landscape trial period is over"), null, 1)
        dialog.setExpired(true)
        dialog.setUnlockLabel(Settings.get("Unlock landscape"))
        dialog.disableTrial()
        dialog.setRewardLabel(Settings.formatRewardOffer(3))
        dialog.setOnResult { btn ->
            // result codes 6, 2 and 5 leave the landscape locked
            if (btn.code() != 6 && btn.code() != 2 && btn.code() != 5) {
                // Any other result grants the button's reward and restarts the trial clock at the
                // current time. The unlocked notice then shows, and dismissing it finishes the
                // controller.
                RewardUnlocker.grant(info, btn.reward())
                info.trialTimestamp = Clock.currentTimeMillis()
                info.apply()
                onTrialUnlocked()
            } else {
                onTrialDeclined()
            }
        }
        dialog.setCloseButtonVisible(false)
        dialog.setLaterButtonVisible(false)
        dialog.setSelectLandscapeVisible(true)

        dialog.setSelectLandscapeLabel(Settings.get("Select a landscape"))
        dialog.setOnSelectLandscape {
            // The dialog is hidden rather than dismissed while the organizer is open, so it can be
            // shown again if nothing is chosen. beginActivityLaunch and endActivityLaunch bracket
            // the launch on both outcomes.
            dialog.requireDialog().hide()
            mainFragment.beginActivityLaunch()
            mainFragment.landscapeOrganizerController.openForResult(
                null,
                object : IntentResultCallback() {
                    override fun onResult(result: Intent) {
                        val selectedId = result.getStringExtra("selectedLandscapeId")
                        if (selectedId == null) {
                            // landscape organizer was closed w/o landscape selected
                            dialog.requireDialog().show()
                        } else {
                            // Picking another landscape clears the trial state only when no days
                            // remain. It does not touch the location's landscape the way
                            // replaceWithVillage does.
                            if (info.trialDaysCounter == 0) {
                                info.trialTimestamp = 0L
                                info.isRewardedTrial = false
                            }
                            dialog.requireDialog().dismiss()
                        }
                        mainFragment.endActivityLaunch()
                    }
                }
            )
        }
        dialog.setOnCancel {
            onTrialDialogCancelled()
        }
        dialog.show {}
    }

    private fun onTrialDialogCancelled() {
        replaceWithVillage()
        finish()
    }

    private fun showFullVersionDialog() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        val title: String?
        val drawableId: Int
        // Without a loaded manifest, the error is reported and the dialog still opens, with title
        // "?" and image id -1.
        if (info.hasManifest) {
            title = Settings.get(info.manifest.name ?: error("Required value was null."))
            drawableId = info.manifest.drawableId
        } else {
            ErrorReporter.report(IllegalStateException("manifest is not loaded yet, trial dialog skipped"))
            title = "?"
            drawableId = -1
        }
        val message = Settings.format("\"{0}\" landscape is a part of Full Version.", title) + " " + Settings.get("However, you can try it now.")
        val mainFragment = host.win.fragment as MainFragment
        val dialog = LandscapeUnlockDialog(mainFragment, title, message, 1)
        dialog.setUnlockLabel(Settings.get("Unlock landscape"))
        dialog.setDescription(Settings.get("All the landscapes available in Full Version of YoWindow"))
        dialog.setSelectLandscapeVisible(false)
        dialog.setImageId(drawableId)
        dialog.setTrialDaysCounter(info.trialDaysCounter)
        dialog.show {}
        dialog.onDismissed().add(object: EventListener<Any> {
            override fun onEvent(event: Any?) {
                // The isFinished check keeps finish from running a second time if the controller
                // already ended another way.
                if (isFinished) return

                finish()
            }
        })
    }

    /**
     * This is reached both for a rewarded trial found at check time and right after an unlock from
     * the expired dialog.
     */
    private fun showUnlockedDialog() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        val title: String?
        if (info.hasManifest) {
            title = Settings.get(info.manifest.name ?: error("Required value was null."))
        } else {
            ErrorReporter.report(IllegalStateException("manifest is not loaded yet, trial dialog skipped"))
            title = "?"
        }
        val builder = AlertDialog.Builder(win().context)
        builder.setTitle(Settings.format("Landscape \"{0}\" unlocked.", title))
        builder.setMessage(Settings.formatRewardUnlocked(3))
        val dialog = builder.create()
        dialog.setOnDismissListener { d -> onUnlockedDialogDismissed(d) }
        dialog.show()
    }

    private fun onUnlockedDialogDismissed(d: DialogInterface) {
        if (!isFinished) {
            finish()
        }
    }

    override fun checkTrial() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        // Order matters: a zero counter wins over the rewarded flag. For example, a rewarded trial
        // with 0 days left shows the expired dialog, not the unlocked notice.
        if (info.trialDaysCounter == 0) {
            showTrialExpiredDialog()
            return
        }

        if (info.isRewardedTrial) {
            showUnlockedDialog()
            return
        }

        showFullVersionDialog()
    }
}
