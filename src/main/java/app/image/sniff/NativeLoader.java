package app.image.sniff;

//Ensure the native library is loaded at the start of any class/object which needs it.
public class NativeLoader {
    static {
        // Runs once when the class is first initialized, so creating any instance guarantees the
        // library is loaded.
        System.loadLibrary("mrc_jni");
    }

    //CTOR
    public NativeLoader() {
    }
}
