package com.dranotia.imaging.mobile.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dranotia.imaging.mobile.activities.ImageParms;

import captureui.CaptureFinishListener;

import java.util.ArrayList;

/**
 * Sub class of {@link AdvancedImagingActivity} that receives the capture result and
 * puts it into the result Intent of this Activity.
 */
public class AdvancedImagingFragmentActivity extends AdvancedImagingActivity implements CaptureFinishListener {

/**
 * {@inheritDoc}
 */
  @Override
  public void onCaptureFinished(int resultCode, ArrayList<ImageParms> parms) {
      // On success an empty list sets no result and leaves the Activity open.
      Log.d("AdvancedImagingFragmentActivity", "capture finished");
      final Intent intent = new Intent();

      if (Activity.RESULT_OK == resultCode) {
          if (parms.size() > 0) {
          // Several results go under "parmsList", a single one under "parms"; receivers must check
          // both keys.
          if (parms.size() > 1) {
              intent.putParcelableArrayListExtra("parmsList", parms);
          } else {
              intent.putExtra("parms", parms.get(0));
          }
            setResult(resultCode, intent);
            this.finish();
          }
      } else {
          // Any other result code still passes the first element back when the list has one.
          if (parms.size() > 0) {
              intent.putExtra("parms", parms.get(0));
          }
          setResult(resultCode, intent);
          this.finish();
      }
  }

}
