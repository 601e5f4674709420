package com.dranotia.imaging.mrc;

import android.os.Debug;
import android.util.Log;

import com.googlecode.leptonica.android.LeptCompat;
import com.googlecode.leptonica.android.Pix;

import java.io.File;

/**
 * Wraps one source Pix and lazily computes the corrected image, mask and layers on first request,
 * caching each result; native Pix memory is freed by recycle() or, failing that, by finalize().
 */
public class BackgroundRemoval {

    private final Pix mInput;
    private boolean mRecycled;
    /**
     * Blend strength, always within 0..100 after construction; for example, 150 becomes 100 and -5
     * becomes 0.
     */
    private int _blend100=100;
    private Pix mCorrected;
    private Pix mMask;
    private Pix mBackground;
    private Pix mForeground, mForegroundUncorrected;
    private Pix mBackgroundUncorrected;

    /**
     * Chooses the native routine: false uses the basic call, true passes the two extra flags
     * below.
     */
    private boolean mIsAdvanced = false;
    /**
     * Passed to native code as 1 or 0, never as a boolean, and set only by the four-argument
     * constructor.
     */
    private int mEnableLocalAutoContrast;
    private int mEnableBorderRemoval;

    private static final String tag="BackgroundRemoval";

    private static boolean nativeBkCleanSlider(long src, String debugmask, String debugbg1, String debugbg2) {
        return JniFuncs.ac(src, debugmask, debugbg1, debugbg2);
    }

    private static boolean nativeBackgroundRemoval(long src, long corrected, long mask,int blend100) {
        return JniFuncs.aa(src, corrected, mask, blend100);
    }

    private static boolean nativeAdvancedBackgroundRemoval(long src, long corrected, long mask,int blend100,
                                                              int enableLocalAutoContrast, int enableBorderRemoval) {
        return JniFuncs.ab(src, corrected, mask, blend100, enableLocalAutoContrast, enableBorderRemoval);
    }

    private static long nativeGetLayer(long src, long mask, float divisor, boolean inverted) {
        return JniFuncs.ad(src, mask, divisor, inverted);
    }

    /**
     *
     Constructor for the BackgroundRemoval class of objects.
     <p>
     The background removal algorithm is computationally and memory intensive,
     and will be performed on the native side when the methods for accessing
     the corrected image, the computed mask, and the separate layers are called.
     <p>
     <b>Upon garbage collection, finalize() will be called to free memory.</b>
     <p>
     * @param intensity An integer, clamped to the range 0 to 100.
     *
     */
    public BackgroundRemoval(Pix source, int intensity) {
        mInput = source;
        // The source is checked before anything else so that every later mInput.getNativePix() call has an
        // object to use.
        if (mInput == null) throw new IllegalArgumentException("Source pix must be non-null");
        mRecycled = false;

        // Out-of-range intensities are clamped instead of rejected, so any int is a valid
        // argument.
        if(intensity > 100) _blend100 = 100;
        else if(intensity < 0) _blend100 = 0;
        else _blend100 = intensity;
    }

    /**
     *
     Constructor for the BackgroundRemoval class of objects.
     <p>
     The background removal algorithm is computationally and memory intensive,
     and will be performed on the native side when the methods for accessing
     the corrected image, the computed mask, and the separate layers are called.
     <p>
     <b>Upon garbage collection, finalize() will be called to free memory.</b>
     <p>
     * @param intensity An integer, clamped to the range 0 to 100.
     * @param local_ctr enables local auto-contrast
     * @param border_rm enables border removal
     */
    public BackgroundRemoval(Pix source, int intensity,boolean local_ctr,boolean border_rm) {
        this(source,intensity);
        // The advanced flags are set after this(...) so that the source check and the clamping run
        // first.
        mIsAdvanced = true;
        mEnableLocalAutoContrast = local_ctr ? 1 : 0;
        mEnableBorderRemoval = border_rm ? 1 : 0;
    }



    /**
     * Perform the actual algorithm on the native side.
     * Sets mCorrected and mMask.
     * @return false on failure.
     */
    private boolean correctAndComputeMask() {
        // Returns false when LeptCompat.isRecycled(mInput) is true; background() makes the same check before
        // using a Pix.
        if(LeptCompat.isRecycled(mInput)) return false;
        long toCorrect = mInput.getNativePix();
        // A zero native handle means there is no pixel data to pass on, so the native call is
        // skipped.
        if(toCorrect==0) {
            Log.e(tag, "correctAndComputeMask() mInput.getNativePix");
            return false;
        }
        Log.d(tag, "correctAndComputeMask() native heap start: "+ Debug.getNativeHeapAllocatedSize());
        // Placeholder 1x1 outputs that the native routine fills in; the corrected image keeps the
        // input's b() value and the mask is 1.
        mCorrected = new Pix(1, 1, mInput.getDepth());
        mMask = new Pix(1, 1, 1);
        Log.d(tag, "correctAndComputeMask() native heap before nativeBackgroundRemoval: "+ Debug.getNativeHeapAllocatedSize());

        boolean return_code=false;
        if(!mIsAdvanced)
            return_code = nativeBackgroundRemoval(toCorrect,mCorrected.getNativePix(), mMask.getNativePix(), _blend100);
        else if(mIsAdvanced)
            return_code = nativeAdvancedBackgroundRemoval(toCorrect,mCorrected.getNativePix(), mMask.getNativePix(), _blend100,
                    mEnableLocalAutoContrast,mEnableBorderRemoval);
        // On failure both outputs are freed and set to null, so the next accessor call tries the
        // native work again instead of returning partial results.
        if(!return_code)
        {
            mCorrected.recycle();
            mCorrected = null;
            mMask.recycle();
            mMask = null;
        }

        Log.d(tag, "native heap after nativeBackgroundRemoval: "+ Debug.getNativeHeapAllocatedSize());
        return return_code;
    }

    private String safePrintPix(Pix p, String name){
        String ret;
        if(p==null)
            ret = name+": null";
        else
        {
            ret = name+": "+p.toString();
        }
        return ret;
    }

    /**
     * Passes the given output paths to the native clean-slider routine.
     * @param fileStraightGray may be null.
     * @param fileVert may be null.
     * @param fileHorz may be null.
     * @return false on failure.
     */
    public boolean createCleanSamples(File fileStraightGray, File fileVert, File fileHorz){
        // A null File stays a null path, which the native routine receives as is.
        String fs1=null,fs2=null,fs3=null;

        if(fileStraightGray!=null) fs1=fileStraightGray.getAbsolutePath();
        if(fileVert!=null) fs2=fileVert.getAbsolutePath();
        if(fileHorz!=null) fs3=fileHorz.getAbsolutePath();

        // Runs on the raw input only; it neither uses nor fills the cached corrected image or
        // mask.
        return nativeBkCleanSlider(mInput.getNativePix(), fs1, fs2, fs3);
    }

    /** Gets the input, given on construction. */
    public Pix input(){ return mInput; }
    /** Gets the corrected image, or null on failure. */
    public Pix corrected() {
        // The first call to corrected() or mask() runs the native step once and sets both fields,
        // so the other accessor then hits its cache.
        if (mCorrected != null)
            return mCorrected;
        if(!correctAndComputeMask())
            return null;
        return mCorrected;
    }

    /**
     * Gets the computed mask.
     * @return null on failure.
     */
    public Pix mask() {
        if (mMask != null)
            return mMask;
        if(!correctAndComputeMask())
            return null;
        return mMask;
    }

    /**
     * Gets the background layer of the corrected image.
     * @return null on failure.
     */
    public Pix background() {
        if(mBackground==null){
            // Calling corrected() and then mask() triggers the native step at most once, because a
            // single success sets both.
            Pix cor = corrected();
            Pix m = mask();
            if(cor==null || m==null || LeptCompat.isRecycled(cor) || LeptCompat.isRecycled(m)) return null;
            // Divisor 2 with no inversion selects the background layer; the same arguments are
            // used for the uncorrected version.
            long l = nativeGetLayer(cor.getNativePix(), mask().getNativePix(), 2f, false);
            if(l==0) return null;
            mBackground = new Pix(l);
        }
        return mBackground;
    }
    /**
     * Same as {@link #background()}, only using the <em>uncorrected</em>
     * input image.
     * @return null on failure.
     */
    public Pix backgroundUncorrected(){
        if(mBackgroundUncorrected==null){
            Pix in = input();
            Pix m = mask();
            if(in==null || m==null || LeptCompat.isRecycled(in) || LeptCompat.isRecycled(m)) return null;
            long l = nativeGetLayer(in.getNativePix(), mask().getNativePix(), 2f, false);
            if(l==0) return null;
            mBackgroundUncorrected = new Pix(l);
        }
        return mBackgroundUncorrected;
    }
    /**
     * Gets the foreground layer of the corrected image.
     * @return null on failure.
     */
    public Pix foreground() {
        if(mForeground==null){
            Pix cor = corrected();
            Pix m = mask();
            if(cor==null || m==null || LeptCompat.isRecycled(cor) || LeptCompat.isRecycled(m)) return null;
            int divisor=3;
            // 8 is compared against b() and selects divisor 6 instead of 3 for the inverted
            // foreground layer.
            if(cor.getDepth()==8) divisor=6;
            long l = nativeGetLayer(cor.getNativePix(), mask().getNativePix(), divisor, true);
            if(l==0) return null;
            mForeground = new Pix(l);
        }
        return mForeground;
    }
    /**
     * Same as {@link #foreground()}, using uncorrected input.
     * @return null on failure.
     */
    public Pix foregroundUncorrected() {
        if(mForegroundUncorrected==null){
            Pix in = input();
            Pix m = mask();
            // Unlike foreground(), this method makes no h() checks before the native call.
            if(in==null || m==null) return null;
            int divisor=3;
            if(in.getDepth()==8) divisor=6;
            long l = nativeGetLayer(in.getNativePix(), mask().getNativePix(), divisor, true);
            if(l==0) return null;
            mForegroundUncorrected = new Pix(l);
        }
        return mForegroundUncorrected;
    }

    /**
     * Frees the native memory held by this object on garbage collection.
     */
    @Override
    protected void finalize() throws Throwable {
        // Runs recycle() even when recycled; the mRecycled guard makes a second call do nothing.
        Log.d(tag,"finalize "+ (mRecycled?"recycled":this) );
        recycle();
        super.finalize();
    }
    public void recycle(){
        // The input Pix belongs to the caller and is never freed here; only the Pix objects this
        // class creates are released.
        if(!mRecycled) {
            Log.d(tag, "recycle "+this);
            Log.v(tag, "native heap before recycle():"+ Debug.getNativeHeapAllocatedSize());
            if(mCorrected != null)  mCorrected.recycle();
            if(mBackground != null)  mBackground.recycle();
            if(mBackgroundUncorrected != null)  mBackgroundUncorrected.recycle();
            if(mMask != null)  mMask.recycle();
            if(mForeground != null)  mForeground.recycle();
            if(mForegroundUncorrected != null)  mForegroundUncorrected.recycle();
            Log.v(tag, "native heap after recycle():"+ Debug.getNativeHeapAllocatedSize());
            // Cached fields keep pointing at freed Pix objects after this, and accessors do not
            // check mRecycled.
            mRecycled = true;
        }
    }

    @Override
    public String toString() {
        String s="";
        s += safePrintPix(input(),    "input")+", ";
        // Builds the output through the accessors, so printing may run the full native background
        // removal.
        s += safePrintPix(corrected(), "corrected")+", ";
        s += safePrintPix(background(), "bg")+", ";
        s += safePrintPix(mask(), "mask")+", ";
        s += safePrintPix(foreground(),  "fg")+")";
        return "BackgroundRemoval("+s;
    }
}
