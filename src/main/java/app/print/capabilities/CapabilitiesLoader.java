/*
 * Fetches PrinterCapabilities for one printer on a background thread and races the fetch against
 * an eight-second timer. If the fetch ends first, onPostExecute stops the timer and hands the
 * result, null when construction threw, to the callback. If the timer ends first, it cancels the
 * task without interrupting it and reports onTimeout, and a cancelled AsyncTask skips
 * onPostExecute. setCallback must be called before execute for either outcome to be reported.
 */
package app.print.capabilities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;

public class CapabilitiesLoader extends AsyncTask<Void, Void, PrinterCapabilities> {

    private Context context;
    private LspsaasService printer;
    private CapabilitiesCallback callback;
    private CountDownTimer timer;
    /**
     * Lets the timer's anonymous class reach this task, where its own this would be the timer.
     */
    private CapabilitiesLoader selfTask;

    /**
     * Interface for callback to deliver capabilities after retrieving
     */
    public interface CapabilitiesCallback {

        void onLoaded(PrinterCapabilities result, LspsaasService printer);
        void onTimeout();
    }

    public CapabilitiesLoader(Context context, LspsaasService printer) {
        this.context = context;
        this.printer = printer;
    }

    @Override
    protected PrinterCapabilities doInBackground(Void... voids) {
        PrinterCapabilities capabilities = null;
        try {
            capabilities = new PrinterCapabilities(context, printer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return capabilities;
    }

    @Override
    protected void onPostExecute(PrinterCapabilities capabilities) {
        timer.cancel();
        timer = null;
        if (callback != null) {
            callback.onLoaded(capabilities, printer);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        selfTask = this;
        // Time out after 8 seconds
        timer = new CountDownTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                if (selfTask.getStatus() == Status.RUNNING || selfTask.getStatus() == Status.PENDING) {
                    selfTask.cancel(false);
                }
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        }.start();
    }

    public void setCallback(CapabilitiesCallback callback) {
        this.callback = callback;
    }
}
