/*
 * Holds the job options screen for a print job: spinners for pages per side, duplex, staple, hole
 * punch, output bin and orientation, plus a job name field. A JobOptionsPresenter built in the
 * constructor does the work: it binds the views, handles spinner selections, and saves or reloads
 * the job name and options as the fragment pauses and resumes. The constructor creates the
 * presenter at once, so callers such as LantaNiaOptionsPresenter can fetch it with
 * getOptionsPresenter before the fragment is shown.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;
import app.print.adapters.BriroTiaAdapter;
import app.print.adapters.HolePunchAdapter;
import app.print.adapters.OutputBinAdapter;
import app.print.adapters.StapleAdapter;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import java.util.HashMap;

public class PrintMoreOptionsFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    public static final String CLASS_NAME = PrintMoreOptionsFragment.class.getName();

    private final JobOptionsPresenter optionsPresenter;
    protected Spinner pagesPerSideSpinner;
    protected Spinner duplexSpinner;
    protected Spinner stapleSpinner;
    protected Spinner holePunchSpinner;
    protected Spinner outputBinSpinner;
    protected LinearLayout pagesLayout;
    protected LinearLayout duplexLayout;
    protected LinearLayout stapleLayout;
    protected LinearLayout holePunchLayout;
    protected LinearLayout outputBinLayout;
    protected ServiceProvider printer;
    protected EditText jobNameField;
    protected LinearLayout jobNameLayout;
    protected Spinner orientationSpinner;
    protected TextView pagesPerSideLabel;
    protected TextView duplexLabel;
    protected TextView stapleLabel;
    protected TextView holePunchLabel;
    protected TextView outputBinLabel;
    protected TextView orientationLabel;
    protected LinearLayout briroTiaLayout;
    protected LinearLayout heldPinLayout;
    protected TextView briroTiaLabel;
    public ArrayAdapter<String> pagesPerSideAdapter;
    /**
     * Built once, when the class loads, and shared by every instance of the fragment.
     */
    protected static HashMap<Integer, Integer> PAGES_PER_SIDE_INDEX = buildPagesPerSideIndex();
    public BriroTiaAdapter orientationOption;
    public StapleAdapter stapleOption;
    public HolePunchAdapter holePunchOption;
    public OutputBinAdapter outputBinOption;
    public ArrayAdapter<String> outputBinAdapter;

    /**
     * These fields are package-private, so classes in app.screens such as JobOptionsPresenter can
     * read and set them directly.
     */
    String briroTiaOption;
    String jobName;
    String heldPin;
    String heldUsername;

    Integer initialPagesPerSide;
    Integer initialOrientation;
    /**
     * Every option row starts hidden until something turns it on.
     */
    boolean showPagesPerSide = false;
    boolean showDuplex = false;
    boolean showStaple = false;
    boolean showHolePunch = false;

    /**
     * Maps a pages-per-side count to its spinner position: 6 gives 4 and 16 gives 7. Counts not in
     * the table, such as 5 or 8, give null from get().
     */
    private static HashMap<Integer, Integer> buildPagesPerSideIndex() {
        HashMap<Integer, Integer> pagesPerSideIndex = new HashMap<>();

        pagesPerSideIndex.put(1, 0);
        pagesPerSideIndex.put(2, 1);
        pagesPerSideIndex.put(3, 2);
        pagesPerSideIndex.put(4, 3);
        pagesPerSideIndex.put(6, 4);
        pagesPerSideIndex.put(9, 5);
        pagesPerSideIndex.put(12, 6);
        pagesPerSideIndex.put(16, 7);

        return pagesPerSideIndex;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Focus is dropped before anything is saved, so the field no longer holds focus while its
        // value is read.
        jobNameField.clearFocus();
        // The job name is saved before the other options, matching the order that refreshJobName()
        // reads it back in onResume().
        optionsPresenter.saveJobName();
        optionsPresenter.saveOptions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the job name is reloaded on resume; the other options are saved on pause but not
        // read back here.
        optionsPresenter.refreshJobName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // optionsPresenter is final and set in the constructor, so this check always passes.
        if (optionsPresenter != null) {
            optionsPresenter.bindViews(view);
        }
    }

    @Override
    public void handleEvent(String eventId, ActionEvent event) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner selections go to the presenter, which owns the mapping from position to option.
        if (optionsPresenter != null) {
            optionsPresenter.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creating the presenter here makes it available before onCreateView, which initView in
     * LantaNiaOptionsPresenter relies on.
     */
    public PrintMoreOptionsFragment() {
        optionsPresenter = new JobOptionsPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the view to the container.
        View view = inflater.inflate(LayoutRes.frag_print_more_options_screen, container, false);

        return view;
    }

    /**
     * Returns the same presenter instance for the fragment's whole life.
     */
    public JobOptionsPresenter getOptionsPresenter() {
        return optionsPresenter;
    }
}
