/*
 * Acts as a passive view. It owns the widgets, the option state and the listener interfaces, and
 * forwards nearly every callback to the controller built in its constructor: clicks, events,
 * upload and job results, and lifecycle. The controller reads and writes the public fields
 * directly. The print flow moves from a finished file copy (onComplete) to a login result
 * (onResult, which prints on success) to a submitted job (onJobSubmitted, which starts the
 * release). The two static maps turn option values into spinner positions.
 */
package app.screens;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import app.base.BaseFragment;
import app.base.EventHandler;
import app.drawables.ArrayResourceIds;
import app.drawables.LayoutRes;
import app.drawables.ViewIds;
import app.imaging3.FileCopyTask;
import app.print.source.PrintJob2;
import app.printqueue.PrintJobTask;
import events.ActionEvent;
import loginui.LoginTask;
import printer.info.PrintSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The options drawer of the print screen: copies, colour, two-sided, paper tray and more options.
 * The views and the state are held here; PrintOptionsController does the work.
 */
public class PrintOptionsFragment extends BaseFragment implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, FileCopyTask.CopyListener, PrintJobTask.JobListener,
        LoginTask.ResultCallback {

    /**
     * Used as the source tag of the events this fragment sends to its listener.
     */
    public static final String TAG = "PrintOptionsFragment";

    /** Pages per side → position in the pages-per-side spinner. */
    public static final Map<Integer, Integer> pagesPerSheetMap = new HashMap<>();
    /** Two-sided option → position in the two-sided spinner (DeviceSelectActivity_duplex_spinner_items_printer). */
    public static final Map<JobOptions.DuplexOption, Integer> duplexModeMap = new HashMap<>();

    static {
        // Example: 6 pages per side maps to position 4. An unlisted value such as 5 has no entry,
        // so get returns null for it.
        int[] nUps = {1, 2, 3, 4, 6, 9, 12, 16};
        for (int i = 0; i < nUps.length; i++) {
            pagesPerSheetMap.put(nUps[i], i);
        }
        // These positions must follow the order of the two-sided spinner's items.
        duplexModeMap.put(JobOptions.DuplexOption.PRINTER, 0);
        duplexModeMap.put(JobOptions.DuplexOption.ONE_SIDED, 1);
        duplexModeMap.put(JobOptions.DuplexOption.LONG_EDGE, 2);
        duplexModeMap.put(JobOptions.DuplexOption.SHORT_EDGE, 3);
    }

    /** The copy of the document into the current task. */
    public static FileCopyTask printController;

    /**
     * Created in the constructor, before any view exists; isViewReady tells the controller whether
     * a view has been built.
     */
    private final PrintOptionsController presenter;

    public PrintSettings printJob;
    public ServiceProvider trayPrinterSettings;
    public ServiceProvider printSettings;
    public String source;
    public String offValue;
    public String paperSizeValue;
    public Uri fileUri;
    public List<Uri> selectedUris;
    public int pageCount;
    public ArrayList<PrintJob2> printerInfoList;
    public PrintJob2 printerInfo;
    public PrintJobTask fileLoader;
    public DialogFragment printerRegistry;
    /**
     * Cleared together with longPressActive in onTouch when the finger lifts or the gesture is
     * cancelled.
     */
    public boolean touchActive;
    public boolean longPressActive;
    public boolean pendingRefresh;
    public boolean pendingSpinner;
    /**
     * A Handler built with no looper binds to the thread that constructs the fragment, so its
     * posts run there.
     */
    public final Handler uiHandler = new Handler();

    public RelativeLayout mediaLayout;
    public LinearLayout optionsLayout;
    public RelativeLayout advancedLayout;
    public LinearLayout trayLayout;
    public RelativeLayout copiesLayout;
    public LinearLayout duplexLayout;
    public LinearLayout sectionLayout;
    public RelativeLayout orientationLayout;
    public LinearLayout colorLayout;
    public TextView statusText;
    public TextView trayText;
    public TextView orientationText;
    public TextView mediaText;
    public TextView colorText;
    public TextView statusLabel;
    public ImageView previewImage;
    public ImageView trayImage;
    public SwitchCompat duplexSwitch;
    public Spinner paperSizeSpinner;
    public Spinner traySpinner;
    public Button printButton;
    public CheckBox collateCheckBox;
    public ArrayAdapter<String> paperSizeAdapter;
    public ArrayAdapter<String> orientationAdapter;
    public ArrayAdapter<String> duplexAdapter;

    public final AdapterView.OnItemSelectedListener paperTraySelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ActionEvent toSend = new ActionEvent();
            toSend.setAction(10001);
            // Every selection sends this event, including the one a Spinner reports after its
            // adapter is first set; the value carries the tray spinner's view id.
            toSend.setValue(ViewIds.spPaperTray);
            // listener is used without a check, so attach must have run before the first
            // selection.
            listener.handleEvent(TAG, toSend);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public PrintOptionsFragment() {
        presenter = new PrintOptionsController(this);
    }

    /** The hosting print screen receives this fragment's events. */
    public void attach(Activity activity) {
        // Throws ClassCastException unless the activity implements EventHandler.
        setListener((EventHandler) activity);
    }

    public PrintOptionsController getPresenter() {
        return presenter;
    }

    public PrintSettings getPrintJob() {
        return printJob;
    }

    public boolean isViewReady() {
        return getView() != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.frag_print_options, container, false);
        // Nothing in this class assigns paperSizeAdapter or paperSizeSpinner, so bindViews must
        // fill them before the next lines use them.
        presenter.bindViews(view);
        // Until a printer's trays are loaded the tray spinner holds the placeholder, read as AUTO.
        paperSizeAdapter.addAll(getResources().getStringArray(ArrayResourceIds.loading_spinner));
        paperSizeSpinner.setAdapter(paperSizeAdapter);
        // Runs last, once the views and the placeholder items are in place.
        presenter.refreshAll();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        // The controller is torn down before the superclass's onDestroy runs.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void handleEvent(String source, ActionEvent event) {
        presenter.handleEvent(source, event);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        presenter.onPositiveNegativeTouch(v);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /** Lifting the finger ends the repeat that a long press started. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchActive = false;
            longPressActive = false;
        }
        // Returning false leaves the event to the view, so normal click and long-click handling
        // still run.
        return false;
    }

    @Override
    public void onProgress(Integer ret) {
    }

    @Override
    public void onComplete(Integer ret, Uri uri, Exception ex) {
        // The copy's outcome, including any exception, goes unchanged to the controller.
        presenter.onUploadResult(ret, uri, ex);
    }

    /** A successful server login (0) sends the job that was waiting for it. */
    @Override
    public void onResult(Integer result, Bundle data, Exception exception) {
        // Any non-zero result does nothing, so a failed login leaves the waiting job unsent.
        if (result == 0) {
            presenter.onPrint();
        }
    }

    @Override
    public void onJobSubmitted(Uri uri) {
        // The submitted job's uri becomes the input of the release step.
        presenter.sendPrintRelease(uri);
    }
}
