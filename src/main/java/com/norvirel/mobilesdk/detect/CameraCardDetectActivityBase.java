/*
 * Base class for the full-screen, landscape camera capture Activity that both manual and automatic
 * mode use. onCreate reads the intent extras, creates a black RelativeLayout root and calls
 * setupManualPreview or setupAutoPreview. Those methods add the overlay views and create the
 * preview, passing this activity as its PictureTakenListener, so subclasses receive the capture
 * callbacks. The preview is then inserted at index 0, so every overlay draws above it. Lifecycle
 * hooks report resume and pause to BackgroundStateListener, and the back button sets the shared
 * task state to CANCELED.
 */
package com.norvirel.mobilesdk.detect;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.zcardcapture.ViewBracketsView;
import com.android.zcardcapture.ViewfinderView;
import com.norvirel.mobilesdk.AppContext;
import com.norvirel.mobilesdk.BackgroundStateListener;
import com.norvirel.mobilesdk.VelmeNoController;
import com.norvirel.mobilesdk.TaskState;
import com.norvirel.mobilesdk.util.WatermarkTextView;

public abstract class CameraCardDetectActivityBase extends Activity implements CameraCardDetectBase, PictureTakenListener {
	private static final String logTag= CameraCardDetectActivityBase.class.getName();
	public enum Mode {
		MANUAL, AUTOMATIC
	};

	private Mode mode = null;
	private RelativeLayout rootLayout;
	private CameraPreviewBase preview = null;
	private boolean tablet = false;
	private int cardType = -1;
	private boolean showWatermark = false;
	private View holdSteadyView;
	private View alignAndTapView;

	/**
	 * Subclasses call this overload from their own onCreate(Bundle) to choose the mode. The mode
	 * must be stored before the setup step, because it selects which preview is built.
	 */
	protected void onCreate(Bundle savedInstanceState, Mode mode) {
		super.onCreate(savedInstanceState);
		
		this.mode = mode;
		// Window features must be requested before setContentView; Android throws an
		// AndroidRuntimeException if they are requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Both values stay 0 when the intent has no extras, because Bundle.getInt also returns 0
		// for a missing key.
		int width = 0; // dimensions of the displayed preview window
		int height = 0;
		if (getIntent().getExtras() != null) {
			width = getIntent().getExtras().getInt("width");
			height = getIntent().getExtras().getInt("height");

			// The tablet flag is read only in manual mode; automatic mode always keeps false.
			if (Mode.MANUAL.equals(mode)) {
				tablet = getIntent().getExtras().getBoolean("tablet");
			}

			// If extras exist but have no CARDTYPE key, getInt returns 0. The field keeps its -1
			// only when there are no extras at all.
			cardType = getIntent().getExtras().getInt("CARDTYPE");
			showWatermark = getIntent().getExtras().getBoolean("WATERMARK", false);
		}

		// create parent view
		rootLayout = new RelativeLayout(CameraCardDetectActivityBase.this);
		rootLayout.setBackgroundColor(getResources().getColor(
				android.R.color.black));

		// The setup step has to come before addView below, because preview stays null until one of
		// these methods creates it.
		if (Mode.MANUAL.equals(mode)) {
			setupManualPreview(width, height);
		}
		else {
			setupAutoPreview(width, height);
		}

		setContentView(rootLayout);

		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Index 0 puts the preview behind the overlays the setup step has already added, such as
		// the viewfinder, the brackets and the text views.
		rootLayout.addView(preview, 0, previewLayoutParams);
		
		if (showWatermark) {
			addWatermark();
		}
	}

	/**
	 * The watermark is added last, so it sits on top of everything, anchored to the top-right
	 * corner with margins taken from the controller.
	 */
	private void addWatermark() {
		WatermarkTextView textViewWatermark = new WatermarkTextView(this);
		textViewWatermark.setText(VelmeNoController.getInstance().getWatermarkText());
		
		RelativeLayout.LayoutParams params =
	            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

	    params.setMargins(VelmeNoController.getInstance().getWatermarkMarginLeft(), VelmeNoController.getInstance().getWatermarkMarginTop(),
	    		VelmeNoController.getInstance().getWatermarkMarginRight(), VelmeNoController.getInstance().getWatermarkMarginBottom());
	    
	    textViewWatermark.setLayoutParams(params);
	    
		rootLayout.addView(textViewWatermark);
	}
	
	/**
	 * Views are stacked in this order: preview at index 0, then the hold-steady view, then the
	 * viewfinder. The literal 2 passed to addInitialTextView selects the "Tap to Focus" text; it
	 * is not the cardType field, which goes to CameraPreviewAuto.
	 */
	private void setupAutoPreview(int width, int height) {
		RelativeLayout.LayoutParams vfvp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

			ViewfinderView viewfinderView = new ViewfinderView(CameraCardDetectActivityBase.this, null);
			viewfinderView.setLayoutParams(vfvp);

			holdSteadyView = addInitialTextView(CameraCardDetectActivityBase.this, rootLayout, 2);

			preview = new CameraPreviewAuto(CameraCardDetectActivityBase.this, 0,
					CameraPreviewBase.LayoutMode.FitToParent, viewfinderView, cardType, width, height, this);

			rootLayout.addView(viewfinderView, vfvp);

	}
	/**
	 * The brackets overlay is created only on non-tablets. On a tablet, CameraPreviewManual
	 * receives null for it. The hold-steady view starts invisible, while the align-and-tap view
	 * starts visible.
	 */
	private void setupManualPreview(int width, int height) {
		RelativeLayout.LayoutParams vfvp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		ViewBracketsView viewBracketsView = null;
		if (!tablet) {
			viewBracketsView = new ViewBracketsView(CameraCardDetectActivityBase.this,
					null);
			viewBracketsView.setLayoutParams(vfvp);

			rootLayout.addView(viewBracketsView, vfvp);
		}

		holdSteadyView = addInitialTextView(CameraCardDetectActivityBase.this, rootLayout, 0);
		alignAndTapView = addFinalTextView(CameraCardDetectActivityBase.this, rootLayout);

		preview = new CameraPreviewManual(CameraCardDetectActivityBase.this, 0,
				viewBracketsView, CameraPreviewBase.LayoutMode.FitToParent,
				getIntent(), width, height, this);
	}

	/**
	 * Uses a layout from the controller's initial descriptor when one is set; otherwise it builds
	 * a default TextView. With the default, cardType 2 gives "Tap to Focus" and any other value
	 * gives "Hold Steady" (automatic mode passes 2, manual mode passes 0). Either way the view is
	 * centred and starts INVISIBLE.
	 */
	public View addInitialTextView(Activity activity, RelativeLayout relativeLayout, int cardType) {
		InitialDescriptor initialDescriptor = VelmeNoController.getInstance().getInitialDescriptor();
		
		View holdSteadyView;
		if (initialDescriptor == null) {
			holdSteadyView = new TextView(activity);

			RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);

			if (cardType == 2) {
				((TextView)holdSteadyView).setText("Tap to Focus");
				((TextView)holdSteadyView).setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				holdSteadyView.setLayoutParams(tvlp);

				holdSteadyView.setVisibility(View.INVISIBLE);
				relativeLayout.addView(
						holdSteadyView, tvlp);
			}
			else {
				((TextView)holdSteadyView).setText("Hold Steady");
				((TextView)holdSteadyView).setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				holdSteadyView.setLayoutParams(tvlp);

				holdSteadyView.setVisibility(View.INVISIBLE);
				relativeLayout.addView(
						holdSteadyView, tvlp);
			}
		}
		else {
			// A descriptor without a layout id fails fast here, before any view is added.
			if (initialDescriptor.getIdLayout() == null) {
				throw new IllegalArgumentException("'holdSteadyDescriptor.idLayout' can not be null.");
			}

			RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);

			// Inflating with a null parent drops the layout params of the XML root. The centred
			// tvlp passed to addView is what positions the view.
			holdSteadyView = activity.getLayoutInflater().inflate(initialDescriptor.getIdLayout(),
					null);
			holdSteadyView.setVisibility(View.INVISIBLE);

			relativeLayout.addView(holdSteadyView, tvlp);
		}

		return holdSteadyView;
	}

	/**
	 * Unlike the initial view, this one is left visible as soon as it is added. It is hidden later
	 * by setHoldSteadyTextVisibility.
	 */
	public static View addFinalTextView(Activity activity, RelativeLayout relativeLayout) {
		FinalDescriptor finalDescriptor = VelmeNoController.getInstance().getFinalDescriptor();

		View alignAndTapView;
		if (finalDescriptor == null) {
			alignAndTapView = new TextView(activity);
			RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			((TextView)alignAndTapView).setText("Align and Tap");
			((TextView)alignAndTapView).setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			alignAndTapView.setLayoutParams(tvlp);

			relativeLayout.addView(alignAndTapView, tvlp);
		}
		else {
			if (finalDescriptor.getIdLayout() == null) {
				throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");
			}

			RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			alignAndTapView = activity.getLayoutInflater().inflate(finalDescriptor.getIdLayout(), null);
			relativeLayout.addView(alignAndTapView, tvlp);
		}

		return alignAndTapView;
	}

	@Override
	protected void onResume() {
		super.onResume();

		BackgroundStateListener.getInstance().onActivityResumed();

		// The hold-steady text is hidden again on resume only in manual mode, and only when no
		// processing is running, so a message shown during processing stays up.
		if (!AppContext.getInstance().isProcessing()) {
			if (this.mode == Mode.MANUAL) {
				setHoldSteadyTextVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BackgroundStateListener.getInstance().onActivityPaused();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The task state is set after super.onBackPressed, which by default finishes the activity,
		// so whatever reads the shared state sees CANCELED.
		AppContext.getInstance().setTaskState(TaskState.CANCELED);
	}

	/**
	 * Showing the hold-steady view also sets the align-and-tap view to GONE, but hiding it does
	 * not bring that view back. holdSteadyView is null until onCreate has run.
	 */
	public void setHoldSteadyTextVisibility(int visibility) {
		if ((alignAndTapView != null) && (visibility == View.VISIBLE)) {
			alignAndTapView.setVisibility(View.GONE);
		}

		holdSteadyView.setVisibility(visibility);
	}
}
