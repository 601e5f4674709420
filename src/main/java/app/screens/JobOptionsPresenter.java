/*
 * Binds the print job options screen's views to the chosen printer's capabilities and stored
 * options, and reads the finishing choices back out for saving. bindViews runs the main path: it
 * looks up each view, stores it on the hosting PrintMoreOptionsFragment, sets up the held-job
 * spinner, and then shows or hides rows based on provider type, the holder's flags and what the
 * printer supports. The setters near the end only copy values onto the holder or this presenter,
 * and bindViews reads most of them. onItemSelected resets the other finishing spinners when one
 * changes. Held-job choices go through BriroTiaSettings and BriroTiaDialog, whose submit and
 * cancel callbacks update the stored option and the PIN row, while the job name is filtered, given
 * a suffix and kept in Prefs.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;
import java.util.List;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.ViewIds;
import app.print.adapters.BriroTiaAdapter;
import app.print.adapters.HolePunchAdapter;
import app.print.adapters.OutputBinAdapter;
import app.print.adapters.StapleAdapter;
import app.printer.FileNameUtils;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.PrintService2;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import app.brirotia.BriroTiaDialog;
import app.brirotia.BriroTiaSettings;
import prefs.Prefs;

/**
 * Presenter for the PrintMoreOptions screen
 */
public class JobOptionsPresenter extends FragmentKeyboardHelper implements BriroTiaDialog.SubmitListener, BriroTiaDialog.DismissListener {

    /**
     * Splits one output-bin entry into a label and the rest. Only the part before it is shown as
     * the label.
     */
    private final String SEPARATOR = ":::";
    /**
     * Index of the label part after an output-bin entry is split on SEPARATOR.
     */
    private final int ZERO = 0;
    /**
     * Output-bin threshold: the row is shown only when more than this many comma-separated entries
     * are reported, so at least two.
     */
    final int DEFAULT = 1;
    /**
     * Passed to the LengthFilter in applyJobNameFilters, so the job name field accepts at most 64
     * characters.
     */
    private final int MAX_JOB_NAME_LENGTH = 64;
    /**
     * The fragment passed to the constructor, cast so its view fields and flags can be read and
     * written directly.
     */
    private PrintMoreOptionsFragment holder;
    /**
     * Set in bindViews from the printer and read there to check staple and hole-punch support. It
     * stays null if no printer is bound.
     */
    private PrintService2 printerCapabilities;
    /**
     * The printer's stored options. They are the fallback values in the getters and the target of
     * saveOptions, and stay null without a printer.
     */
    private JobOptions printerOptions;
    private View rootView;
    /**
     * Comma-split staple options. indexOfOption searches this array to find the staple spinner
     * position.
     */
    private String[] stapleOptionsArray;
    private String[] holePunchOptionsArray;
    /**
     * Full output-bin entries, which are the entries given to the adapter. outputBinLabels holds
     * the matching labels at the same indices, so a label's index is also the spinner position.
     */
    private String[] outputBinValues;
    private String[] outputBinLabels;
    private String jobNameSuffix;
    private int jobNameVisibility;
    private boolean stapleSupported = false;
    private boolean holePunchSupported = false;
    private boolean outputBinSupported = false;
    /**
     * True when hold options are stored for the IPP printer's address. That is the condition for
     * showing the held-job row.
     */
    private boolean hasAddress = false;
    /**
     * Gate for held-job selection events. initBriroTia clears it and onItemSelected sets it again,
     * so only one event is skipped.
     */
    private boolean suppressBriroTiaEvent = true;

    /**
     * The constructor needs the fragment to really be a PrintMoreOptionsFragment, otherwise the
     * cast throws.
     */
    public JobOptionsPresenter(BaseFragment baseFragment) {
        super(baseFragment);
        holder = (PrintMoreOptionsFragment)baseFragment;
    }

    /**
     * Reacts to a held-job spinner pick. The value at that position in the held-job adapter
     * decides whether the dialog opens or the choice is recorded right away.
     */
    private void handleBriroTiaSelection(int position) {

        // The adapter is the BriroTiaAdapter created in bindViews. Its items are option keys such
        // as "OFF" and "CONFIDENTIAL".
        String job = (String) holder.orientationOption.getItem(position);

        switch (job) {

            // CONFIDENTIAL always opens the dialog, even when a username is known. The choice is
            // stored only once the dialog reports it through onSubmit.
            case "CONFIDENTIAL":

                String username = BriroTiaSettings.getUsername();
                String pin = BriroTiaSettings.getPin();

                // Falls back to the default username and persists it, so later reads of
                // getUsername see the same value.
                if (username.isEmpty()) {
                    username = BriroTiaSettings.getServiceUserId();
                    BriroTiaSettings.setUsername(username);
                }

                if (username.isEmpty()) {
                    holder.heldPinLayout.setVisibility(View.GONE);
                }
                else {
                    holder.heldPinLayout.setVisibility(View.VISIBLE);
                    holder.briroTiaLabel.setText(username);
                }

                showBriroTiaDialog(job, username, pin);

                break;

            case "OFF":

                // OFF needs no credentials. The choice is recorded as both the previous and the
                // selected option, so a later cancel goes back to OFF, and then the held-job state
                // is cleared.
                holder.heldPinLayout.setVisibility(View.GONE);
                BriroTiaSettings.setPrevOption(job);
                BriroTiaSettings.setSelectedOption(job);
                BriroTiaSettings.clearBriroTiaState();

                break;

            // Any other option opens the dialog only if no username can be found. Otherwise it is
            // accepted at once and recorded as both the previous and the selected option.
            default:

                username = BriroTiaSettings.getUsername();
                pin = BriroTiaSettings.getPin();

                if (username.isEmpty()) {
                    username = BriroTiaSettings.getServiceUserId();
                    BriroTiaSettings.setUsername(username);
                }

                if (username.isEmpty()) {
                    holder.heldPinLayout.setVisibility(View.GONE);
                    showBriroTiaDialog(job, username, pin);
                }
                else {
                    holder.heldPinLayout.setVisibility(View.VISIBLE);
                    holder.briroTiaLabel.setText(username);
                    BriroTiaSettings.setPrevOption(job);
                    BriroTiaSettings.setSelectedOption(job);
                }

                break;

        }

    }

    /**
     * Only a disabled view that is not an EditText gets this listener. bindViews passes the root
     * view.
     */
    private void setDisabledTouchListener(View parentView) {

        if(!(parentView instanceof EditText)) {

            boolean isEnabled = parentView.isEnabled();

            if(!isEnabled)
                parentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        holder.jobNameField.clearFocus();
                        updateJobName();
                        saveJobName();
                        hideKeyboard();

                        // Returning false leaves the touch unconsumed, so the view's normal
                        // handling still runs.
                        return false;
                    }
                });

        }
    }

    /**
     * stapleSpinner is bound to the hole-punch spinner in bindViews. It is moved back to "OFF"
     * only when hole punch is supported, its row is visible, and it is not already OFF.
     */
    private void resetHolePunch() {

        if(holePunchSupported && holder.stapleSpinner.getVisibility() == View.VISIBLE && !holder.stapleSpinner.getSelectedItem().toString().equals("OFF")) {
            // The listener is detached during the programmatic change so the reset does not fire
            // onItemSelected and, in turn, reset other spinners.
            holder.stapleSpinner.setOnItemSelectedListener(null);
            holder.stapleSpinner.setSelection(indexOfOption(holePunchOptionsArray, "OFF"), false);
            holder.stapleSpinner.setOnItemSelectedListener(holder);
        }
    }

    /**
     * holePunchSpinner is bound to the output-bin spinner. It goes back to "UPPER", looked up
     * among the labels and not the full entries.
     */
    private void resetOutputBin() {

        if(outputBinSupported && holder.holePunchSpinner.getVisibility() == View.VISIBLE && !holder.holePunchSpinner.getSelectedItem().toString().equals("UPPER")) {
            holder.holePunchSpinner.setOnItemSelectedListener(null);
            holder.holePunchSpinner.setSelection(indexOfOption(outputBinLabels, "UPPER"), false);
            holder.holePunchSpinner.setOnItemSelectedListener(holder);
        }
    }

    /**
     * duplexSpinner is bound to the staple spinner. It is reset to "OFF" in the same detach,
     * select, reattach order as the other resets.
     */
    private void resetStaple() {

        if(stapleSupported && holder.duplexSpinner.getVisibility() == View.VISIBLE && !holder.duplexSpinner.getSelectedItem().toString().equals("OFF")) {
            holder.duplexSpinner.setOnItemSelectedListener(null);
            holder.duplexSpinner.setSelection(indexOfOption(stapleOptionsArray, "OFF"), false);
            holder.duplexSpinner.setOnItemSelectedListener(holder);
        }
    }

    /**
     * If the field is empty, the stored name is used when one exists. In both cases the suffix is
     * appended, so "Report" with suffix ".pdf" becomes "Report.pdf". The suffix is appended each
     * time this runs.
     */
    private void updateJobName() {

        String jobName = getJobName();
        String defaultName;

        if(jobName.isEmpty())
        {
            // An empty default means nothing is stored yet. In that case the field is left empty.
            defaultName = getStoredJobName("");

            if(!defaultName.isEmpty()) {

                // A null suffix is replaced with "" so the concatenation does not produce the text
                // "null".
                if (jobNameSuffix == null)
                    jobNameSuffix = "";

                defaultName += jobNameSuffix;
                holder.jobNameField.setText(defaultName);

            }
        } else {

            if (jobNameSuffix == null)
                jobNameSuffix = "";

            jobName += jobNameSuffix;
            holder.jobNameField.setText(jobName);
        }
    }

    /**
     * Adds two filters to the job name field: one removes characters from the set | \ ? * < " : >
     * /, and the other caps the length at MAX_JOB_NAME_LENGTH.
     */
    private void applyJobNameFilters() {

        InputFilter filter = new InputFilter() {

            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Works on a copy of the inserted text. Returning the copy replaces the inserted
                // text with the stripped version.
                SpannableStringBuilder tempSB = new SpannableStringBuilder(source);

                // len shrinks with every deletion so the loop does not read past the shortened
                // text.
                int len = end;

                for (int i = start; i < len; i++) {

                    String sub = Character.toString(tempSB.charAt(i));

                    if ("|\\?*<\":>/".contains(sub)) {

                        // After a deletion the next character moves into slot i, so i steps back
                        // to check it. For "a:b", the ':' at 1 is removed, i returns to 0 and then
                        // 1, and 'b' is kept, giving "ab".
                        tempSB.delete(i, i + 1);
                        i--;
                        len--;

                    }
                }
                return tempSB;
            }
        };

        // The filters run in order, so the length cap counts characters after stripping.
        InputFilter[] filters = new InputFilter[2];

        filters[0] = filter;
        filters[1] = new InputFilter.LengthFilter(MAX_JOB_NAME_LENGTH);

        holder.jobNameField.setFilters(filters);
    }

    /**
     * For IPP-direct printers with showPagesPerSide set and showHolePunch clear, hides the
     * finishing rows. It runs last in bindViews, so it overrides the visibility chosen earlier.
     */
    private void hideUnsupportedItems() {

        if (holder.printer.getType() == ProviderType.TYPE_IPP_DIRECT) {

            if (holder.showPagesPerSide && !holder.showHolePunch) {

                holder.duplexLayout.setVisibility(View.GONE);
                holder.pagesLayout.setVisibility(View.GONE);
                holder.stapleLayout.setVisibility(View.GONE);
                holder.holePunchLayout.setVisibility(View.GONE);
                // Clearing this flag makes getOutputBin return the stored value and not the hidden
                // spinner's.
                outputBinSupported = false;
                holder.outputBinLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Restores the held-job spinner and the PIN row from BriroTiaSettings. It must run after the
     * spinner's adapter and listener are set in bindViews, because the flag reset below relies on
     * the selection event that follows.
     */
    private void initBriroTia() {

        suppressBriroTiaEvent = false;

        String storedJob = BriroTiaSettings.getSelectedOption();
        String username = BriroTiaSettings.getUsername();

        // The stored option is written back unchanged, so the value the rest of the screen reads
        // equals what was just fetched.
        BriroTiaSettings.setSelectedOption(storedJob);

        // outputBinSpinner is the held-job spinner (spBriroTia) in bindViews. The saved option's
        // position is selected, and that selection event is the one onItemSelected skips.
        int position = holder.orientationOption.positionOf(storedJob);

        holder.outputBinSpinner.setSelection(position);

        // The PIN row is shown only for an active held-job option with a known username, and it
        // then displays that username.
        if (storedJob.equals("OFF")) {
            holder.heldPinLayout.setVisibility(View.GONE);
        }
        else if (username.isEmpty()) {
            holder.heldPinLayout.setVisibility(View.GONE);
        }
        else {
            holder.heldPinLayout.setVisibility(View.VISIBLE);
            holder.briroTiaLabel.setText(username);
        }
    }

    /**
     * Builds the dialog's title and message from the adapter's label and info for the option, and
     * passes the option, username and PIN as arguments. Nothing is shown when the fragment is not
     * attached to an activity.
     */
    private void showBriroTiaDialog(String selectedJob, String username, String pin) {

        String title = holder.orientationOption.getLabel(selectedJob);
        String message = holder.orientationOption.getInfo(selectedJob);

        FragmentActivity fragmentActivity = holder.getActivity();

        if (fragmentActivity != null) {

            FragmentManager fm = fragmentActivity.getSupportFragmentManager();

            Bundle bundle = new Bundle();
            bundle.putString("TITLE", title);
            bundle.putString("MESSAGE", message);
            bundle.putString("PARAM_HELD_JOB_SELECTED", selectedJob);
            bundle.putString("PARAM_HELD_JOB_USERNAME", username);
            bundle.putString("PARAM_HELD_JOB_PIN", pin);

            // This presenter receives both callbacks: onSubmit when credentials are confirmed and
            // onCancelled when the dialog is dismissed.
            BriroTiaDialog dialog = BriroTiaDialog.newInstance(bundle);
            dialog.setSubmitListener(this);
            dialog.setDismissListener(this);

            // The option key is also used as the fragment tag.
            dialog.show(fm, selectedJob);

        }
    }

    /**
     * With an empty username the PIN row is hidden. Otherwise the row shows the username.
     */
    private void showBriroTiaDetails(String user) {

        if (user.isEmpty())
            holder.heldPinLayout.setVisibility(View.GONE);
        else {
            holder.briroTiaLabel.setText(user);
            holder.heldPinLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The staple value read here comes from the staple spinner (duplexSpinner). It is used only
     * when staple is supported. If reading the selection throws, the trace is printed and the
     * stored value is returned.
     */
    public String getStaple() {

        String staple = printerOptions.getStaple();

        if(stapleSupported) {

            try {
                staple = holder.duplexSpinner.getSelectedItem().toString();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        return staple;
    }

    /**
     * Handles selection events for the finishing and held-job spinners, which all use the holder
     * as their listener. A pick in any one of staple, hole punch and output bin resets the other
     * two to their defaults.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        int parentId = parent.getId();

        if(parentId == ViewIds.spStaple) {
            resetHolePunch();
            resetOutputBin();
        } else if(parentId == ViewIds.spHolePunch) {
            resetStaple();
            resetOutputBin();
        }  else if(parentId == ViewIds.spOutputBin) {
            resetStaple();
            resetHolePunch();
        } else if(parentId == ViewIds.spBriroTia) {

            // initBriroTia clears this flag so the event caused by the spinner's initial
            // setSelection is skipped once. Every later selection event then goes to
            // handleBriroTiaSelection. Restoring the stored choice therefore does not reopen the
            // dialog.
            if (suppressBriroTiaEvent)
                handleBriroTiaSelection(position);

            // This is re-armed after every held-job event, so only the first event after
            // initBriroTia is suppressed.
            suppressBriroTiaEvent = true;
        }

    }

    /**
     * The name stored in Prefs, or the holder's default when none is stored, is written with the
     * suffix appended. Unlike updateJobName, the suffix is not checked for null here.
     */
    public void refreshJobName() {
        String finalName = getStoredJobName(holder.jobName);
        holder.jobNameField.setText(finalName + jobNameSuffix);
    }

    /**
     * View lookup and the held-job setup run before the early return, so they happen even when no
     * printer is bound. Note that several holder fields receive views from ids unlike their names:
     * each holder field gets the view from the id on its line.
     */
    public void bindViews(View view) {
        rootView = view;
        holder.jobNameLayout = (LinearLayout) view.findViewById(ViewIds.llJobNameItem);
        holder.pagesLayout = (LinearLayout) view.findViewById(ViewIds.llPagesPerSideItem);
        holder.duplexLayout = (LinearLayout) view.findViewById(ViewIds.llOrientationItem);
        holder.stapleLayout = (LinearLayout) view.findViewById(ViewIds.llStapleItem);
        holder.holePunchLayout = (LinearLayout) view.findViewById(ViewIds.llHolePunchItem);
        holder.outputBinLayout = (LinearLayout) view.findViewById(ViewIds.llOutputBinItem);
        holder.briroTiaLayout = (LinearLayout) view.findViewById(ViewIds.llBriroTiaItem);
        holder.heldPinLayout = (LinearLayout) view.findViewById(ViewIds.llBriroTiaDetailsItem);
        holder.orientationLabel = ((TextView) view.findViewById(ViewIds.tvJobNameLbl));
        holder.pagesPerSideLabel = ((TextView) view.findViewById(ViewIds.tvPagesPerSideLbl));
        holder.duplexLabel = ((TextView) view.findViewById(ViewIds.tvOrientationLbl));
        holder.stapleLabel = ((TextView) view.findViewById(ViewIds.tvStapleLbl));
        holder.holePunchLabel = ((TextView) view.findViewById(ViewIds.tvHolePunchLbl));
        holder.outputBinLabel = ((TextView) view.findViewById(ViewIds.tvOutputBinLbl));
        holder.briroTiaLabel = ((TextView) view.findViewById(ViewIds.tvBriroTiaDetailsUsername));
        holder.jobNameField = ((EditText) view.findViewById(ViewIds.etJobName));
        holder.orientationSpinner = ((Spinner) view.findViewById(ViewIds.spPagesPerSide));
        holder.pagesPerSideSpinner = ((Spinner) view.findViewById(ViewIds.spOrientation));
        holder.duplexSpinner = ((Spinner) view.findViewById(ViewIds.spStaple));
        holder.stapleSpinner = ((Spinner) view.findViewById(ViewIds.spHolePunch));
        holder.holePunchSpinner = ((Spinner) view.findViewById(ViewIds.spOutputBin));
        holder.outputBinSpinner = ((Spinner) view.findViewById(ViewIds.spBriroTia));

        // The held-job adapter is kept in holder.orientationOption. handleBriroTiaSelection and
        // showBriroTiaDialog read keys, labels and info from it.
        holder.orientationOption = new BriroTiaAdapter(holder.getActivity(), BriroTiaAdapter.defaultValues());
        holder.outputBinSpinner.setAdapter(holder.orientationOption);
        holder.outputBinSpinner.setOnItemSelectedListener(holder);

        // Tapping the PIN row reopens the dialog with the stored option, username and PIN, so the
        // user can edit the credentials.
        holder.heldPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String username = BriroTiaSettings.getUsername();
                String pin = BriroTiaSettings.getPin();
                String selected = BriroTiaSettings.getSelectedOption();

                showBriroTiaDialog(selected, username, pin);
            }
        });

        // Called only after the adapter and listener are set, as its own comment requires.
        initBriroTia();

        holder.pagesPerSideAdapter = new ArrayAdapter<>(holder.getContext(), android.R.layout.simple_spinner_dropdown_item);
        holder.outputBinAdapter = new ArrayAdapter<>(holder.getContext(), android.R.layout.simple_spinner_dropdown_item);

        // Without a printer, the capabilities and options are never loaded, so the remaining rows
        // keep their layout visibility.
        if(holder.printer == null) {
            return;
        }

        ProviderType type = holder.printer.getType();
        // The job name field is enabled only for the two LSP provider types and disabled for all
        // others.
        boolean showReadonly = ProviderType.TYPE_LSP_PREMISE == type || ProviderType.TYPE_LSPSAAS == type;

        printerCapabilities = holder.printer.getCapabilities();
        printerOptions = holder.printer.getOptions();

        if (holder.printer.getType() == ProviderType.TYPE_IPP_DIRECT) {

            // For IPP-direct printers, the showPagesPerSide flag hides the row in duplexLayout and
            // the held-job rows. Otherwise that row is shown and the held-job row depends on
            // stored hold options.
            if (holder.showPagesPerSide) {

                holder.duplexLayout.setVisibility(View.GONE);
                holder.briroTiaLayout.setVisibility(View.GONE);
                holder.heldPinLayout.setVisibility(View.GONE);

            } else {

                holder.duplexLayout.setVisibility(View.VISIBLE);
                // The cast is safe here because the provider type was just checked as
                // TYPE_IPP_DIRECT. The held-job rows are shown only when the printer reported hold
                // options, which were saved under its address when it was added.
                String user = ((IppDirectService) holder.printer).getAddress();
                user = BriroTiaSettings.getHoldOptions(user);

                hasAddress = !TextUtils.isEmpty(user);

                if (hasAddress) {
                    holder.briroTiaLayout.setVisibility(View.VISIBLE);
                }
                else {
                    holder.briroTiaLayout.setVisibility(View.GONE);
                    holder.heldPinLayout.setVisibility(View.GONE);
                }
            }

        } else {

            // Provider types other than IPP direct never show the held-job rows.
            holder.duplexLayout.setVisibility(View.GONE);
            holder.briroTiaLayout.setVisibility(View.GONE);
            holder.heldPinLayout.setVisibility(View.GONE);

        }


        // showDuplex (set by setCompactMode) hides both rows. Otherwise the showStaple flag (set
        // by setPagesPerSideVisible) decides whether pagesLayout is shown.
        if(holder.showDuplex) {

            holder.pagesLayout.setVisibility(View.GONE);
            holder.duplexLayout.setVisibility(View.GONE);

        } else if(holder.showStaple) {

            holder.pagesLayout.setVisibility(View.VISIBLE);

        } else {

            holder.pagesLayout.setVisibility(View.GONE);
        }

        holder.jobNameLayout.setVisibility(jobNameVisibility);
        // Set by id: the spPagesPerSide spinner gets initialPagesPerSide, and the spOrientation
        // spinner gets initialOrientation.
        holder.orientationSpinner.setSelection(holder.initialPagesPerSide);
        holder.pagesPerSideSpinner.setSelection(holder.initialOrientation);

        holder.jobNameField.setEnabled(showReadonly);

        stapleSupported = printerCapabilities.getSupportsStaple();

        // The staple row is shown only when staple is supported and neither showDuplex nor
        // showHolePunch is set. If the options string is null, the row is visible but has no
        // adapter.
        if (!stapleSupported || (stapleSupported && (holder.showDuplex || holder.showHolePunch))) {

            holder.stapleLayout.setVisibility(View.GONE);
        } else {

            holder.stapleLayout.setVisibility(View.VISIBLE);
            String staplesOptions = printerOptions.getStapleOptions();

            if (staplesOptions != null) {

                stapleOptionsArray = staplesOptions.split(",");
                holder.stapleOption = new StapleAdapter(holder.getActivity(), stapleOptionsArray);
                holder.duplexSpinner.setAdapter(holder.stapleOption);
                // indexOfOption returns -1 when the default set through setStapleDefault is
                // absent, and Math.max turns that into 0, the first option. Passing false selects
                // without animation.
                holder.duplexSpinner.setSelection(Math.max(0, indexOfOption(stapleOptionsArray, holder.heldUsername)), false);
                holder.duplexSpinner.setOnItemSelectedListener(holder);
            }
        }

        holePunchSupported = printerCapabilities.getSupportsHolePunch();

        // Hole punch follows the same visibility rule as staple. Its default comes from
        // setHolePunchDefault.
        if(!holePunchSupported || (holePunchSupported && (holder.showDuplex || holder.showHolePunch))) {

            holder.holePunchLayout.setVisibility(View.GONE);
        } else {

            holder.holePunchLayout.setVisibility(View.VISIBLE);
            String hOptions = printerOptions.getHolePunchOptions();

            if(hOptions != null) {

                holePunchOptionsArray = hOptions.split(",");
                holder.holePunchOption = new HolePunchAdapter(holder.getActivity(), holePunchOptionsArray);
                holder.stapleSpinner.setAdapter(holder.holePunchOption);
                holder.stapleSpinner.setSelection(Math.max(0, indexOfOption(holePunchOptionsArray, holder.heldPin)), false);
                holder.stapleSpinner.setOnItemSelectedListener(holder);
            }
        }

        String outputOptions = printerOptions.getOutputBinOptions();

        // Output bin needs reported options and neither showDuplex nor showHolePunch. Unlike
        // staple and hole punch, it does not check a capability flag.
        if (outputOptions != null && !holder.showDuplex && !holder.showHolePunch) {

            String[] options = outputOptions.split(",");
            if (options.length > DEFAULT) {

                outputBinSupported = true;
                holder.outputBinLayout.setVisibility(View.VISIBLE);

                // Entries that contain the separator are split into labels. For
                // "UPPER:::a,LOWER:::b", the labels are "UPPER" and "LOWER", while the adapter
                // still gets the full entries. The labels array is sized 100, and unused slots
                // stay null.
                if (outputOptions.contains(SEPARATOR)) {

                    outputBinValues = outputOptions.split(",");
                    outputBinLabels = new String[100];

                    for (int i = 0; i < outputBinValues.length; i++) {
                        String config = outputBinValues[i];
                        String[] params = config.split(SEPARATOR);

                        outputBinLabels[i] = params[ZERO];
                    }
                }
                else {
                    // Plain entries such as "UPPER,LOWER" act as both values and labels.
                    outputBinLabels = outputBinValues = options;
                }

                holder.outputBinOption = new OutputBinAdapter(holder.getActivity(), outputBinValues);
                holder.holePunchSpinner.setAdapter(holder.outputBinOption);
                // The default comes from setOutputBinDefault and is matched against the labels. If
                // it is not found, the first entry is selected.
                holder.holePunchSpinner.setSelection(Math.max(0, indexOfOption(outputBinLabels, holder.briroTiaOption)), false);
                holder.holePunchSpinner.setOnItemSelectedListener(holder);

            } else {
                outputBinSupported = false;
                holder.outputBinLayout.setVisibility(View.GONE);
            }
        } else {
            outputBinSupported = false;
            holder.outputBinLayout.setVisibility(View.GONE);
        }

        // Runs after every row has its visibility, so its hiding wins.
        hideUnsupportedItems();
        applyJobNameFilters();
        setDisabledTouchListener(view);
        setJobNameTouchListener();
    }

    /**
     * Saves the current field text to Prefs as "EXTRA_JOB_NAME". The suffix is added only if it is
     * missing, and then FileNameUtils.removeExtension is applied. An empty field saves nothing, so
     * an earlier stored name stays.
     */
    public void saveJobName() {

        Context context = holder.getActivity();
        String filename = getJobName();

        if (jobNameSuffix == null)
            jobNameSuffix = "";

        if (filename.isEmpty())
            return;

        // The endsWith check stops a name that updateJobName already suffixed from getting the
        // suffix twice.
        if (!(jobNameSuffix.isEmpty() || filename.endsWith(jobNameSuffix)))
            filename += jobNameSuffix;

        filename = FileNameUtils.removeExtension(filename);

        Prefs.init();
        Prefs.putString("EXTRA_JOB_NAME", filename);

    }

    /**
     * Keeps the finishing choices in the printer's options; with no printer bound nothing is kept.
     */
    public void saveOptions() {
        if (printerOptions == null)
            return;
        // The getters fall back to the stored option for unsupported features. Because of that,
        // saving writes those values back unchanged.
        JobOptions.JobOptionsEditor editor = printerOptions.getEditor();
        editor.setStaple(getStaple());
        editor.setHolePunch(getHolePunch());
        editor.setOutputBin(getOutputBin());
        try {
            // A failed save is only logged, and the edited values are not rolled back.
            printerOptions.getBinder().save(holder.getContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A confirmed dialog stores the option as selected and shows or hides the PIN row by the
     * returned username. The previous option is not updated here.
     */
    @Override
    public void onSubmit(String selectedJob, String username, String pin) {

        BriroTiaSettings.setSelectedOption(selectedJob);
        showBriroTiaDetails(username);

    }

    @Override
    public void onCancelled() {

        // Reverts to the option recorded before the dialog opened and selects it in the held-job
        // spinner. That selection event goes to onItemSelected like any other.
        String selected = BriroTiaSettings.getPrevOption();
        BriroTiaSettings.setPrevOption(selected);

        int position = holder.orientationOption.positionOf(selected);

        holder.outputBinSpinner.setSelection(position);

        // Any option other than OFF shows the PIN row. Its label keeps whatever text it last had.
        if (selected.equals("OFF")) {
            holder.heldPinLayout.setVisibility(View.GONE);
        }
        else {
            holder.heldPinLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads the hole-punch spinner (stapleSpinner) when supported. Otherwise it returns the stored
     * value, and if the read throws it also falls back to the stored value.
     */
    public String getHolePunch() {

        String hole = printerOptions.getHolePunch();

        if(holePunchSupported) {

            try {
                hole = holder.stapleSpinner.getSelectedItem().toString();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        return hole;
    }

    /**
     * A missing stored bin becomes "UPPER" before the spinner is checked. The value returned from
     * the spinner is the full entry and may include the separator part.
     */
    public String getOutputBin() {

        String bin = printerOptions.getOutputBin();

        if(bin == null)
            bin = "UPPER";

        if(outputBinSupported) {

            try {
                bin = holder.holePunchSpinner.getSelectedItem().toString();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        return bin;
    }

    private void setJobNameTouchListener() {

        // The first touch on an unfocused field replaces its text with the stored or default name,
        // without the suffix. Returning false lets the EditText still take focus and place the
        // cursor.
        holder.jobNameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(!holder.jobNameField.hasFocus()) {

                    String defaultName = getStoredJobName(holder.jobName);
                    holder.jobNameField.setText(defaultName);
                }

                return false;
            }
        });
    }

    /**
     * Returns the name stored under "EXTRA_JOB_NAME", or the given fallback when nothing is
     * stored. Prefs.init is called before each read, as it is before each write.
     */
    private String getStoredJobName(String jobName) {

        Prefs.init();
        return Prefs.getString("EXTRA_JOB_NAME", jobName);
    }

    /**
     * Returns 0 if either argument is null, -1 if the label is not found, and otherwise the
     * label's index. Callers in bindViews clamp -1 to 0.
     */
    private int indexOfOption(String[] options, String label) {

        int index = 0;

        if(label != null && options != null) {
            List<String> optionList = Arrays.asList(options);
            index = optionList.indexOf(label);
        }

        return index;
    }

    /**
     * Sets holder.showStaple, which bindViews uses to decide whether pagesLayout is shown.
     */
    public void setPagesPerSideVisible(boolean val) {
        holder.showStaple = val;
    }

    public void setHolePunchDefault(String value) {
        holder.heldPin = value;
    }

    /**
     * Sets holder.showHolePunch, which hides the staple, hole-punch and output-bin rows in
     * bindViews.
     */
    public void setReadOnly(boolean val) {
        holder.showHolePunch = val;
    }

    public void setShowPagesPerSide(boolean val) {
        holder.showPagesPerSide = val;
    }

    public void setDefaultJobName(String val) {
        holder.jobName = val;
    }

    public void setJobNameSuffix(String val) {
        jobNameSuffix = val;
    }

    public void setJobNameVisibility(int val) {
        jobNameVisibility = val;
    }

    public void setOrientationDefault(Integer val) {
        holder.initialOrientation = val;
    }

    public void setOutputBinDefault(String value) {
        holder.briroTiaOption = value;
    }

    public void setPagesPerSideDefault(Integer val) {
        holder.initialPagesPerSide = val;
    }

    /**
     * A null printer is ignored, so any printer set earlier is kept.
     */
    public void setPrinter(ServiceProvider printer) {
        if(printer != null)
            holder.printer = printer;
    }

    /**
     * Sets holder.showDuplex. bindViews hides pagesLayout, duplexLayout and all three finishing
     * rows when it is true.
     */
    public void setCompactMode(boolean showReadOnly) {
        holder.showDuplex = showReadOnly;
    }

    public void setStapleDefault(String value) {
        holder.heldUsername = value;
    }

    public String getJobName() {
        return holder.jobNameField.getText().toString();
    }

    /**
     * Reads the spinner bound to spOrientation in bindViews.
     */
    public int getOrientationPosition() {
        return holder.pagesPerSideSpinner.getSelectedItemPosition();
    }

    /**
     * Reads the spinner bound to spPagesPerSide in bindViews.
     */
    public int getPagesPerSidePosition() {
        return holder.orientationSpinner.getSelectedItemPosition();
    }
}
