/*
 * Message handler for the input method: each message code maps to one action on the LatinIME
 * instance, such as updating suggestions, layouts, animations, menus or dialogs. Several codes
 * reschedule themselves. Code 1 reposts to this handler every 100 ms until the input view is
 * shown. Codes 32 and 40 repost through the ime's main handler every 200 ms until the view has a
 * window token. Code 22 repeats every second, and 26 steps a fade level once per message. Codes
 * without a case are ignored.
 */
package com.brinotro.chocolateime;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.config.DisplayConfig;
import com.brinotro.chocolateime.helper.util.DeviceInfo;
import com.brinotro.chocolateime.helper.util.PathUtils;
import com.brinotro.chocolateime.location.LocationService;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.chocolateime.settings.ScreenCaptureMenu;
import com.brinotro.chocolateime.view.EmojiMixController;
import com.brinotro.chocolateime.view.FrameCounter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class LatinIMEHandler extends Handler {	
	final LatinIME ime;
	LatinIMEHandler(LatinIME ime) {
		this.ime = ime;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			ime.updateShiftState();
			break;
		case 1:				
			// The player is created only once; while the input view is not shown, this message is
			// retried after 100 ms.
			if (ime.realPlayer == null){
				if(ime.inputView.isShown()){
					ime.realPlayer = new RealPlayer(ime, ime.inputView);
					ime.realPlayer.init();
				}else{
					this.sendMessageDelayed(this.obtainMessage(1), 100);
				}
			}
			break;
		case 2:
			ime.handleStartInput(ime.getCurrentInputEditorInfo());
			break;
		case 3:
			ime.updateSuggestions();
			break;
		case 4:
			ime.updateOldSuggestions(false);
			break;
		case 5:
			ime.inputEngine.syncUserData(ime.getApplicationContext());
			break;
		case 8:
			ime.onUserActivity(false);
			break;
		case 9:
			ime.longPressing = false;
			// Clears the long-press flag and drops any other pending code 9 messages.
			ime.mainHandler.removeMessages(9);
			break;
		case 10:
			ime.redrawCandidates(true);
			break;
		case 11:
			ime.refreshFlowLayout();
			break;
		case 12:
			ime.refreshFlowLayoutAgain();
			break;
		case 13:
			ime.refreshRealViewContent();
			break;
		case 14:
			if(ime.screenView != null){
				ime.screenView.invalidate();
				}
			break;
		case 15:
			ime.restartPrediction();
			break;
		case 16:
			ime.updateSuggestionBar(false);
			break;
		case 17:
			ime.initEngine();
			break;
		case 19:
			if (AppSettings.isSceneSensitiveActive()) {
				LocationService.getInstance().startLocation();
			}
			break;
		case 20:
			// Relayouts the candidate layout only when both views exist and the candidate state is
			// 0.
			if(!(ime.candidateLayout == null || ime.candidateView == null) && (ime.candidateView.getCandidateState() == 0) ){
				ime.candidateLayout.requestLayout();
				}
			break;
		case 21:	
			ime.showGeekSelection();
			break;
		case 22:
			// In debug builds, refreshes the log text and schedules itself again after one second.
			// Removing pending 22 messages first keeps only one repeat queued.
			if(BuildFlavor.debugEnabled && ime.candidateView != null){
				String logString = null;
				if (BuildFlavor.animationDebug && PopupUtils.isAnimationLogEnabled() && FrameCounter.frameCount > 0) {
					 logString = "Animation frames: " + FrameCounter.frameCount;
				}
				ime.candidateView.setLogText(logString);
				ime.mainHandler.removeMessages(22);
				ime.mainHandler.sendMessageDelayed(ime.mainHandler.obtainMessage(22), 1000);
			}
			break;
		case 23:
			if(BuildFlavor.debugEnabled){
				try {
					String label = LatinIME.getPackageLabel(ChocolateIME.appContext.getPackageName());
					// The dump file name joins the package label and the current time in
					// yyyyMMdd_HH_mm_ss form with an .hprof suffix. It is written under an hprof
					// folder of the root path, which is created if missing. A failed dump only
					// prints the stack trace.
					String time = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());
					String fileName = label + "_" + time + ".hprof";
					String hprofPath = PathUtils.getRootPath() + "hprof/";
					File file = new File(hprofPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					android.os.Debug.dumpHprofData(hprofPath+fileName);
					PopupUtils.showToast(LatinIME.instance, "hprof保存在 "+ hprofPath+ fileName, Toast.LENGTH_SHORT);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 24:
			ime.handlePressEvent();
			PopupUtils.resetPressState();
			ime.updatePressState();
			// The count is incremented after the press is handled. Once it exceeds 2,
			// onRepeatedPress runs; otherwise pressHandled is reset to false.
			ime.pressCount++;
			if (ime.pressCount > 2) {
				ime.onRepeatedPress();
			} else {
				ime.pressHandled = false;
			}
			break;
		case 26:
			int fadeLevel = PopupUtils.getFadeLevel();
			if (ime.fadingIn) {
				fadeLevel ++;
			} else {
				fadeLevel --;
			}
			// Fading out continues while the new level stays above minFadeLevel; fading in
			// continues while it stays below 1. Example: fading in from -1 gives 0, so 0 is stored
			// and another 26 is queued; from 0 it gives 1, which stops. When stepping stops, the
			// new level is not stored and applyFade runs with the old one.
			if ((fadeLevel > DisplayConfig.minFadeLevel && !ime.fadingIn) || (fadeLevel < 1 && ime.fadingIn)) {
				ime.mainHandler.sendEmptyMessage(26);
				PopupUtils.setFadeLevel(fadeLevel);
				ime.applyFade();
			} else {
				ime.mainHandler.removeMessages(26);
				ime.applyFade();
			}
			break;
		case 27:
			ime.handleUpdateAdCandidate(msg.arg1, msg.arg2);
			break;
		case 28:
			Engine.applyGeekSettings(GeekActivity.GeekConfig.getGeekMode(),
					false, GeekActivity.GeekConfig.getGeekLevel(), GeekActivity.GeekConfig.getGeekScale());
			break;
		case 29:
			ime.testAnimation();
			break;
		case 30:
			ime.testAnimationAlt();
			break;
		case 31:
			ime.testSetFan();
			break;
		case 32:
			// The animation update waits until the input view is attached to a window, retrying
			// every 200 ms.
			if (ime.inputView != null && ime.inputView.getWindowToken() != null) {
				ime.mainHandler.removeMessages(32);
				ime.updateAnimation();
			} else {
				ime.mainHandler.sendEmptyMessageDelayed(32, 200);
			}
			break;
		case 33:
			ime.initBackgroundDrawable();
			break;
		case 34:
			ime.beginMakeBackgroundDrawable();
			break;
		case 35:
			ime.endMakeBackgroundDrawable();
			break;
		case 36:
			ime.showAndHideSpecialHint();
			break;
		case 37:
			ime.updatePopupKeyboard();
			break;
		case 38:
			ime.showPrivateMenu();
			break;
		case 39:
			if (DeviceInfo.isCaptureSupported() && ScreenCaptureMenu.shouldShow()) {
				ScreenCaptureMenu.show();
			}
			break;
		case 40:
			// Same wait as code 32, here before updating the emoji mix controller.
			if (ime.inputView != null && ime.inputView.getWindowToken() != null) {
				ime.mainHandler.removeMessages(40);
				EmojiMixController.getInstance().update();
			} else {
				ime.mainHandler.sendEmptyMessageDelayed(40, 200);
			}
			break;
		case 41:
			ime.showFloatKeyboard(msg.arg1, msg.arg2);
			break;
		case 101:
			// Pending 101 messages are dropped before posting, so only the layout runnable posted
			// here stays queued from this code.
			ime.mainHandler.removeMessages(101);
			ime.mainHandler.post(ime.candidateLayout.layoutRunnable);
			break;
		}
	}
}
