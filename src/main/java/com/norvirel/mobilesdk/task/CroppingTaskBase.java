/*
 * Base for the card-cropping AsyncTasks. Subclasses fill the protected fields in their
 * constructors and call the two static notifiers around their work. notifyCroppingStarted marks
 * cropping as in progress and informs the controller's listener. notifyCroppingFinished runs on
 * the UI thread: it marks the task finished, closes the activity, delivers the bitmap and clears
 * the in-progress flag last.
 */
package com.norvirel.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.norvirel.mobilesdk.AppContext;
import com.norvirel.mobilesdk.VelmeNoController;
import com.norvirel.mobilesdk.TaskState;

public abstract class CroppingTaskBase extends AsyncTask<String, Void, Void>{
  
  private static final String logTag = CroppingTaskBase.class.getName();
  
  protected Activity activity;
  protected Camera camera;
  protected byte[] photoData;
  protected Bitmap croppedBitmap = null;
  protected int resizeWidth;
  public int resizeHeight;
    
  protected static void notifyCroppingFinished(final Activity cssnActivity, final Bitmap bitmap){

    cssnActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AppContext.getInstance().setTaskState(TaskState.FINISHED);
        cssnActivity.finish();
        if(VelmeNoController.getInstance().getCardCroppingListener() != null){
          VelmeNoController.getInstance().getCardCroppingListener().onCardCroppingFinish(bitmap);
        }
        AppContext.getInstance().setCroppingInProgress(false);
      }
    });
    
  }
  
  protected static void notifyCroppingStarted(final Activity cssnActivity){
    // The in-progress flag is set at once on the calling thread, before the listener callback,
    // which runs later on the UI thread.
    AppContext.getInstance().setCroppingInProgress(true);
    cssnActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if(VelmeNoController.getInstance().getCardCroppingListener() != null ){
          VelmeNoController.getInstance().getCardCroppingListener().onCardCroppingStart(cssnActivity);  
        }
      }
    });
  }

}
