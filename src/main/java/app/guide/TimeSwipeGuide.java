/*
 * Runs the time-swipe tutorial and allows only one live instance, through a static field set in
 * the constructor and cleared on dispose. On start it listens for option changes and either begins
 * at once (launchPending) or arms a 5-second timer. The timer tick posts startTutorialAtlas to the
 * landscape thread, which subscribes to the home TimeSwipeController and starts it. When that
 * controller finishes complete, the main thread marks the tutorial complete and applies the
 * options. The resulting option change finishes this guide if it is still active.
 */
package app.guide;

import platform.AppContextProvider;
import core.Log;

import controller.Controller;

import kotlin.Unit;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import time.Timer;

import core.Analytics;
import util.ExceptionUtil;
import util.LogBuffer;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.GeneralOptions;

public class TimeSwipeGuide extends Controller {
	/**
	 * Constructing a second guide while one exists throws, including the log buffer in the
	 * message.
	 */
	private static TimeSwipeGuide instance;
	/**
	 * When set, doStart starts the tutorial immediately instead of waiting for the timer.
	 */
	public boolean launchPending;
	/**
	 * Once set, doReset no longer rearms the timer.
	 */
	private boolean atlasTaskStarted;
	private Timer timer;
	private EventListener optionsListener = event -> onOptionsChanged((Event)event);

	private void onOptionsChanged(Event event) {
		// Completion set from anywhere ends the guide, but only while it is active.
		if (GeneralOptions.INSTANCE.isTutorialComplete() && isActive) {
			finish();
		}
	}

	private final EventListener timerListener = event -> onTimerTick((Event)event);

	private void onTimerTick(Event event) {
		startTutorial();
	}

	/**
	 * Returns Unit so it can be posted as a Kotlin function; the value itself is null.
	 */
	private static Unit markTutorialComplete() {
        GeneralOptions.INSTANCE.setTutorialComplete(true);
        YoModel.options.apply();
        return null;
	}

	private EventListener tutorialListener = event -> onTimeSwipeFinish((Event)event);
	
	private void onTimeSwipeFinish(Event event) {
		TimeSwipeController controller = getLandscapeFragment().getHomeController();
		Log.info("onTimeSwipeTutorialFinish(), complete=" + controller.isComplete());
		// An incomplete finish leaves the tutorial unmarked and the guide running.
		if(!controller.isComplete()) return;
		AppContextProvider.getInstance().getMainThread().post(TimeSwipeGuide::markTutorialComplete);
	}

	public TimeSwipeGuide(GuideHost host) {
		super(host);
		launchPending = false;
		Log.info("TimeSwipeGuide()");
		// A 5000 ms timer, matching the 5-second wait noted in doStart.
		timer = new Timer(5000, 1);
		timer.onTick.add(timerListener);
		if (instance != null) {
			throw new IllegalStateException("ourInstance is not null, log...\n" + LogBuffer.content);
		}
		instance = this;
	}

	private void startTutorial() {
		atlasTaskStarted = true;
		// Throws if the landscape fragment has no tutorial atlas task.
		if(getLandscapeFragment().tutorialAtlasTask == null) throw new RuntimeException("myApp.tutorialAtlasTask is null");
		getLandscapeFragment().getThreadController().post(this::startTutorialAtlas);
	}

	/**
	 * Holds a stack trace captured at the first dispose; a second dispose throws with that trace.
	 * instance is cleared before the check.
	 */
	private Exception disposeException;

	@Override
	protected void doDispose() {
		Log.info("TimeSwipeGuide.doDispose()");
		instance = null;
		if (disposeException != null) {
			throw new RuntimeException("second dispose\nlastDisposeException...\n" + ExceptionUtil.getStackTrace(disposeException));
		}
		timer.stop();
		timer.onTick.remove(timerListener);
		timer = null;
		disposeException = new Exception();
	}

	private Unit startTutorialAtlas() {
		// The posted task can run after disposal, so it does nothing then.
		if(isDisposed) return null;
		TimeSwipeController timeSwipeController = getLandscapeFragment().getHomeController();
		timeSwipeController.onFinish.listen(tutorialListener);
        timeSwipeController.start();
		return null;
	}

	@Override
	protected void doFinish() {
		Analytics.logEvent("tutorial_complete", null);
		YoModel.options.onChange.remove(optionsListener);
		timer.stop();
	}

	@Override
	protected void doPause() {
		timer.stop();
	}

	@Override
	protected void doReset() {
		// Once the tutorial has started, a reset does not restart the countdown.
		if (atlasTaskStarted) return;
		timer.reset();
		timer.start();
	}

	@Override
	protected void doStart() {
		Analytics.logEvent("tutorial_begin", null);
		YoModel.options.onChange.add(optionsListener);
		if (launchPending) {
			startTutorial();
			return;
		}
		// 5 sec counts after initial launch only
		if (!isRunning) {
			timer.start();
		}
	}
}
