package app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.dranotia.imaging.mobile.whitebalance.WhiteBalanceActivity;
import com.dranotia.imaging.mrc.WhiteBalance;

import java.lang.ref.WeakReference;

/**
 * Applies the red and blue gains off the UI thread, then shows the result and flips the shared
 * bitmap index.
 */
public class WhiteBalanceTask extends AsyncTask<Object,Integer,Object> {
    
    /**
     * Weak references let the image view and bitmaps be collected if the activity goes away before
     * the task ends.
     */
    private WeakReference<ImageView> imageViewRef = null;
    private WeakReference<Bitmap> sourceBitmapRef = null;
    private WeakReference<Bitmap> resultBitmapRef = null;
    
    private double redGain = 0.0;
    private double blueGain = 0.0;
   
   public WhiteBalanceTask(
           ImageView iv,
           Bitmap sourceBitmap,
           Bitmap destBitmap,
           double r,
           double b
    ) {
       
       imageViewRef = new WeakReference<ImageView>(iv);
       sourceBitmapRef = new WeakReference<Bitmap>(sourceBitmap);
       resultBitmapRef = new WeakReference<Bitmap>(destBitmap);
       this.redGain = r;
       this.blueGain = b;
       
    }
    
    
    
    
    @Override
    protected Object doInBackground(Object... params) {

        

        Bitmap s = null, d = null;
        
        // Either bitmap may already be collected, so s or d can reach adaptWhite as null.
        if (sourceBitmapRef != null) {
            s = sourceBitmapRef.get();
        }
         

        if (resultBitmapRef != null) {
            d = resultBitmapRef.get();
        }
        
        long startTime = System.currentTimeMillis();
        
        WhiteBalance.adaptWhite(s, d, redGain, blueGain);
        
        long endTime = System.currentTimeMillis();
  
        Log.d("WhiteBalance", "done processing image. Time was " + (endTime - startTime));
        
        return null;
    }
    

    /**
     * Runs on the UI thread, so the activity's static fields are touched only from that thread
     * here.
     */
    @Override
    protected void onPostExecute(Object o) {

        /**
         * When the task is over, show the newly-calculated image, and "free"
         * the task.
         * 
         * To handle the activity getting destroyed before the task is over,
         * check that the weak references are valid 
         */
        
        if (imageViewRef != null) {
            ImageView iv = imageViewRef.get();
            // resultBitmapRef is read without a null check; it is always set by the constructor.
            Bitmap d = resultBitmapRef.get();
            if (iv != null) {
                Log.d("WhiteBalance", "process done; activate bitmap " + WhiteBalanceActivity.bitmapIndex);
                iv.setImageBitmap(d);
                iv.invalidate();
            } 
        }
        
        // Regardless of any of the weak refs still being valid, 
        // reset the data struct that keeps track of the task
        
        WhiteBalanceActivity.balanceTask = null;
        
        // Advance the state flag which tells which bitmap is to be
        // used next for filtering. Assumes we're only using two
        // bitmaps.
        
        WhiteBalanceActivity.bitmapIndex ^= 1;

    };
    
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        
        
    };
    
}
