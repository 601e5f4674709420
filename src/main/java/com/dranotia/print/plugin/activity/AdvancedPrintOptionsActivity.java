/*
 * Lets the user set duplex, pages per side ("nup"), paper tray and job name for a system print
 * job, then hands the choices back to the print framework. onCreate reads the PrintJobInfo and
 * PrinterInfo extras, finds the printer record and its ServiceProvider, loads saved defaults into
 * jobSettings, fills the controls and hides those the provider type or printer options don't
 * support. Back and the home button both run saveAndFinish, which saves the spinner positions as
 * defaults, stores the job name in Prefs under the job id's hash, and returns a rebuilt
 * PrintJobInfo carrying EXTRA_DUPLEX and EXTRA_NUP. onResume and the permission-dialog callback
 * show the EULA screen only when no config processing is running.
 */
package com.dranotia.print.plugin.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterInfo;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.print.adapters.PaperTrayItem;
import app.printer.FileNameUtils;
import app.printer.PrinterFormatSupport;
import app.printer.UpgradeChecker;
import app.printui.DuplexSpinner;
import app.printui.PrinterManager;
import app.printui.PrinterRecord;
import app.printui.TrayListAdapter;
import app.device.config.InfoVariables;
import app.config.ConfigFileStore;
import app.logging2.FileLogger;
import app.log.AppLog;
import prefs.Prefs;
import events.ActionEvent;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigFileService;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions.DuplexOption;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.print.plugin.R;

import print.settings.PrintDefaults;
import print.settings.PrintPreferences;

/**
 * Activity for plugin print options
 */
@TargetApi(19)
public class AdvancedPrintOptionsActivity extends BaseActivity
{
    /**
     * Matched against the printer's BINDING option in onCreate to choose the default duplex for
     * IPP direct printers.
     */
    private static String bindingLongEdge = "LONGEDGE";
    private static String bindingShortEdge = "SHORTEDGE";

    private PrintJobId jobId;
    private String jobName;
    private EditText jobNameField;
    private String jobNameSuffix;

    protected Spinner duplexSpinner;
    /**
     * Cap on job name characters, enforced by the LengthFilter in applyNameFilters.
     */
    private final int maxNameLength = 64;

    public ArrayAdapter<String> adapter;
    ServiceProvider serviceProvider;
    DuplexSpinner optionAdapterFactory;

    private PrintDefaults jobSettings;
    private InfoVariables printerOptions;
    /**
     * Set to false in onCreate when the printer record has no settings, which makes saveAndFinish
     * send ONE_SIDED instead of defaultDuplex.
     */
    private boolean useDefaultDuplex = true;
    /**
     * Replaced by LONG_EDGE or SHORT_EDGE when BINDING matches; used only when the "use printer
     * settings" entry is selected for an IPP direct provider.
     */
    String defaultDuplex = JobOptions.DuplexOption.ONE_SIDED.toString();
    /**
     * Returns a saved job name if available or the job label if not
     *
     * @param jobInfo info of the job to get the name for
     *
     * @return The name for the print job
     */
    private String jobNameFor(PrintJobInfo jobInfo)
    {
        // The key is the decimal text of the job id's hashCode, the same key saveJobName writes,
        // so a name saved earlier for this job wins over the label.
        String id = "" + jobInfo.getId().hashCode();
        String label = jobInfo.getLabel();
        Prefs.getInstance();
        return Prefs.getString(id, label);
    }

    private void initDuplexSpinner()
    {
        // Built once; later calls, such as the one in saveAndFinish, reuse the spinner, adapter
        // and factory set up in onCreate.
        if (null == duplexSpinner)
        {
            duplexSpinner = (Spinner) findViewById(R.id.spinner_duplex);
            optionAdapterFactory = PluginServiceFactory.create(serviceProvider);
            // The DuplexSpinner is kept because saveAndFinish asks it for the position of the "use
            // printer settings" entry.
            adapter = optionAdapterFactory.createAdapter(this);
            duplexSpinner.setAdapter(adapter);
        }
    }

    /**
     * Saves the print optional data and terminates the activity
     */
    private void saveAndFinish()
    {
        // Nothing was set up when onCreate returned early, so there is nothing to save.
        if (null == serviceProvider || null == jobSettings || null == jobNameField)
        {
            finish();
            return;
        }
        // Creates the spinner if it has not been built yet.
        initDuplexSpinner();
        // useDefaults becomes true only when the adapter contains the "use printer settings"
        // string (getPosition is not -1) and that entry is the selected one.
        int duplexPos = duplexSpinner.getSelectedItemPosition();
        final String defaultDuplex = getResources().getString(R.string.OPTIONS_duplex_use_printer_settings);
        int defaultPosition = optionAdapterFactory.getPosition(defaultDuplex);
        boolean useDefaults = false;

        if (defaultPosition != -1 && duplexPos == defaultPosition)
        {
            useDefaults = true;
        }
        // duplex starts as the raw spinner position; it is replaced by a DuplexOption ordinal for
        // IPP direct defaults, or incremented for LSP premise providers below.
        int duplex = duplexPos;
        // With printer settings present, defaultDuplex gives LONG_EDGE, SHORT_EDGE, or ONE_SIDED
        // when BINDING matched neither; without them ONE_SIDED is used.
        if (useDefaults && serviceProvider.getType().equals(ServiceProvider.ProviderType.TYPE_IPP_DIRECT))
        {
            if (!useDefaultDuplex)
            {
                duplex = DuplexOption.valueOf(JobOptions.DuplexOption.ONE_SIDED.toString()).ordinal();
            }
            else
            {
                duplex = DuplexOption.valueOf(this.defaultDuplex).ordinal();
            }
        }
        Spinner nupSpinner = (Spinner) findViewById(R.id.spinner_nup);

        int nupPos = nupSpinner.getSelectedItemPosition();
        // The selected nup entry is parsed as a number, e.g. "2" gives 2, so every nup entry must
        // be digit text or parseInt throws; the position, not the number, is saved as the default.
        int nup = Integer.parseInt((String)nupSpinner.getSelectedItem()); 
        Spinner traySpinner = (Spinner) findViewById(R.id.spinner_tray);
        String tray = trayCodeOf(traySpinner);

        // LSP premise saves into the basic duplex slot and sends position plus one, so position 0
        // sends EXTRA_DUPLEX 1; every other type saves into the extended slot and sends duplex
        // unchanged.
        if (serviceProvider.getType().equals(ServiceProvider.ProviderType.TYPE_LSP_PREMISE))
        {
            jobSettings.setBasicDuplex(duplexPos);
            duplex++;
        }
        else
        {
            jobSettings.setExtendedDuplex(duplexPos);
        }

        jobSettings.setNup(nupPos);
        jobSettings.setTrayType(tray);
        // onCreate's loadDefaults reads these positions back, so the next job opens with the same
        // selections.
        PrintPreferences.saveDefaults(jobSettings);

        Bundle ex = getIntent().getExtras();
        // The same job info extra that onCreate read; the Builder copies it and adds the two
        // advanced options.
        PrintJobInfo pj = (PrintJobInfo) ex.get("android.intent.extra.print.PRINT_JOB_INFO");
        PrintJobInfo.Builder b = new PrintJobInfo.Builder(pj);
        b.putAdvancedOption("EXTRA_DUPLEX", duplex);
        b.putAdvancedOption("EXTRA_NUP", nup);
        // Runs before the result is set, so jobNameFor sees the edited name the next time options
        // open for this job.
        saveJobName(jobId);

        Intent data = new Intent();
        data.putExtra("android.intent.extra.print.PRINT_JOB_INFO", b.build());

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Applies filters and limitations to the job name editor
     */
    private void applyNameFilters()
    {
        // Filters run in array order: forbidden characters are stripped first, then the text is
        // cut to 64 characters.
        InputFilter[] a = {jobNameFilter, new InputFilter.LengthFilter(maxNameLength)};
        jobNameField.setFilters(a);
    }

    private void setJobName(String name, boolean enabled)
    {
        jobNameField.setText(name);
        // enabled is true only for the two LSP provider types, decided in onCreate.
        jobNameField.setEnabled(enabled);
    }

    public String trayCodeOf(Spinner traySpinner)
    {
        // A String entry or no selection maps to "AUTO"; any other entry is treated as a
        // PaperTrayItem and its tray code is returned.
        Object o = traySpinner.getItemAtPosition(traySpinner.getSelectedItemPosition());
        String trayCode;
        if (o instanceof String || o == null)
        {
            trayCode = "AUTO";
        }
        else
        {
            trayCode = ((PaperTrayItem) o).getTray();
        }
        return trayCode;
    }

    public void saveJobName(PrintJobId jobId)
    {
        String userJobName = getJobName();

        // A null suffix becomes empty so the isEmpty and endsWith calls below work.
        if (null == jobNameSuffix)
        {
            jobNameSuffix = "";
        }

        // An empty name is not stored, so jobNameFor keeps falling back to the job label.
        if (!userJobName.isEmpty())
        {
            // Re-adds the suffix that the touch listener strips; a name already ending with it is
            // stored as typed, so the suffix is never doubled.
            if (!jobNameSuffix.isEmpty() && !userJobName.endsWith(jobNameSuffix))
            {
                userJobName += jobNameSuffix;
            }

            int hashCode = jobId.hashCode();
            Prefs.getInstance();
            Prefs.putString("" + hashCode, userJobName);
        }
    }

    /**
     * Shows the plugin EULA if it has not been accepted yet
     */
    public void showEulaIfNeeded()
    {
        String tag = BaseActivity.TAG;

        // With an upgrade available and a EULA that did not come from config, the accepted flag is
        // cleared so the EULA is shown again.
        boolean isUpgradeAvailable = UpgradeChecker.checkUpgradeAvailable(tag, this);

        Prefs.getInstance();
        boolean isEulaFromConfig = Prefs.getBoolean("IS_EULA_FROM_CONFIG", false);
        if (isUpgradeAvailable && !isEulaFromConfig)
        {
            FileLogger.logDebug(tag, "Upgrade is available and eula is not from config");

            Prefs.getInstance();
            Prefs.putBoolean("IS_EULA_ACCEPTED", false);

            FileLogger.logDebug(tag, "unset eula value");
        }

        Prefs.getInstance();
        boolean accepted = Prefs.getBoolean("IS_EULA_ACCEPTED", false);
        FileLogger.logDebug(tag, "isEulaAccepted = " + accepted);

        // Started with startActivity, so this screen stays underneath while the EULA is shown.
        if (!accepted)
        {
            FileLogger.logDebug(tag, "launching plugin EULA");
            Intent intent = new Intent(getApplicationContext(), PluginEulaActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onPermissionDialogDismissed()
    {
        AppLog.logDebug("");
        // The EULA waits while the config file service is processing.
        if (!ConfigFileService.isProcessing())
        {
            showEulaIfNeeded();
        }
    }

    // ////////////////////////////////////////////
    // Override Android callbacks
    // ////////////////////////////////////////////
    @Override
    public void onBackPressed()
    {
        // Back stores the options exactly as the home button does instead of discarding them.
        PrintPreferences.setSkipClearPrinters(true);
        saveAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout and toolbar are set before super.onCreate, so BaseActivity's onCreate runs
        // with them already in place.
        setContentView(R.layout.plugin_print_options_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.print_options_title);
        super.onCreate(savedInstanceState);

        Intent initialIntent = this.getIntent();
        PrintJobInfo jobInfo = initialIntent.getParcelableExtra("android.intent.extra.print.PRINT_JOB_INFO");
        // Without a printer local id, onCreate returns with serviceProvider, jobSettings and
        // jobNameField null, and saveAndFinish then only finishes.
        if (null == jobInfo || null == jobInfo.getPrinterId() || null == jobInfo.getPrinterId().getLocalId())
        {
            return;
        }

        jobId = jobInfo.getId();
        jobName = jobNameFor(jobInfo);
        // The extension of the starting name; saveJobName re-appends it and the touch listener
        // strips it while editing.
        jobNameSuffix = FileNameUtils.getExtension(jobName);

        Bundle extras = getIntent().getExtras();

        if (extras == null)
        {
            AppLog.logError("Could not get bundle");
            return;
        }

        PrinterInfo printerInfo = (PrinterInfo) extras.get("android.intent.extra.print.EXTRA_PRINTER_INFO");
        if (printerInfo == null)
        {
            AppLog.logError("Could not get printer info");
            return;
        }

        // Each failed lookup below logs and returns early, leaving the fields null so
        // saveAndFinish closes without a result.
        PrinterRecord printerRecord = PrinterManager.findPrinter(printerInfo.getId());
        if (printerRecord == null)
        {
            AppLog.logError("Could not get printer detail");
            return;
        }

        serviceProvider = printerRecord.getPrinter();
        if (serviceProvider == null)
        {
            AppLog.logError("Could not get service provider");
            return;
        }

        PrintPreferences.clearPreferences(this);
        jobSettings = PrintPreferences.loadDefaults();
        ProviderType providerType = serviceProvider.getType();

        initDuplexSpinner();

        // Detect any config options from the printer
        printerOptions = printerRecord.getSettings();
        // get duplex setting from printer settings.
        if (null != printerOptions)
        {
            // Only LONGEDGE and SHORTEDGE change defaultDuplex; any other value leaves ONE_SIDED.
            String binding = printerOptions.getValue("BINDING");
            if (binding.equals(bindingLongEdge))
            {
                this.defaultDuplex = DuplexOption.LONG_EDGE.toString();
            }
            else if (binding.equals(bindingShortEdge))
            {
                this.defaultDuplex = DuplexOption.SHORT_EDGE.toString();
            }
        }
        else
        {
            this.useDefaultDuplex = false;
        }
        // Current saved settings
        if (providerType.equals(ProviderType.TYPE_LSP_PREMISE))
        {
            duplexSpinner.setSelection(jobSettings.getBasicDuplex());
        }
        else
        {
            duplexSpinner.setSelection(jobSettings.getExtendedDuplex());
        }
        Spinner nupSpinner = (Spinner) findViewById(R.id.spinner_nup);
        Spinner traySpinner = (Spinner) findViewById(R.id.spinner_tray);
        LinearLayout nupLayout = (LinearLayout) findViewById(R.id.pages_per_side_layout);
        LinearLayout trayLayout = (LinearLayout) findViewById(R.id.tray_layout);

        jobNameField = (EditText) findViewById(R.id.etJobName);
        applyNameFilters();
        setJobName(jobName, isLspService(providerType));
        attachJobNameTouchListener();
        nupSpinner.setSelection(jobSettings.getNup());
        // LSP premise hides both tray and nup, LSPSAAS hides only the tray, and other types decide
        // from the printer options.
        if (providerType.equals(ProviderType.TYPE_LSP_PREMISE))
        {
            traySpinner.setEnabled(false);
            trayLayout.setVisibility(View.GONE);
            nupSpinner.setEnabled(false);
            nupLayout.setVisibility(View.GONE);
        }
        else if (providerType.equals(ProviderType.TYPE_LSPSAAS))
        {
            traySpinner.setEnabled(false);
            trayLayout.setVisibility(View.GONE);
        }
        else
        {
            // check if printer options contain tray info
            if (printerOptions != null && !printerOptions.hasAttribute("LPAPERSOURCE"))
            {
                traySpinner.setEnabled(false);
                trayLayout.setVisibility(View.GONE);
            }
            // check if printer options contain n-up info
            if (printerOptions != null && !printerOptions.hasAttribute("LMULTIPAGEPRINT"))
            {
                nupSpinner.setEnabled(false);
                nupLayout.setVisibility(View.GONE);
            }

            TrayListAdapter trayAdapter = new TrayListAdapter(this, printerOptions);
            traySpinner.setAdapter(trayAdapter);
            String trayType = jobSettings.getTrayType();
            FileLogger.logDebug("Tray", "pjl code : " + trayType);
            // Maps the saved tray code back to its spinner position in the new adapter.
            int selectedTray = trayAdapter.findTrayPosition(trayType);
            traySpinner.setSelection(selectedTray);

            // nup is hidden for printers that accept PWG raster but not PDF.
            if (!PrinterFormatSupport.isFormatSupported(serviceProvider, "application/pdf")
                && PrinterFormatSupport.isFormatSupported(serviceProvider, "image/pwg-raster"))
            {
                nupSpinner.setEnabled(false);
                nupLayout.setVisibility(View.GONE);
            }
        }

        // The duplex view is hidden for every provider type, yet the duplex spinner is still read
        // and saved in saveAndFinish.
        findViewById(R.id.duplex).setVisibility(View.GONE);
    }

    @Override
    public void handleEvent(String tag, ActionEvent event)
    {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Up behaves like back: options are saved and returned before the screen closes.
            case android.R.id.home:
                PrintPreferences.setSkipClearPrinters(true);
                saveAndFinish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public String getJobName()
    {
        return jobNameField.getText().toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        isHandlingConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        String tag = BaseActivity.TAG;
        FileLogger.logDebug(tag, "onResume()");

        // The EULA is shown only when neither config handling nor the config file service is busy.
        if (isHandlingConfig())
        {
            FileLogger.logDebug(tag, "isHandlingConfigFile = true");
        }
        else
        {
            if (!ConfigFileService.isProcessing())
            {
                FileLogger.logDebug(tag, "ConfigFileService is not running. Showing EULA.");
                showEulaIfNeeded();
            }
        }
    }

    @Override
    public void launchConfigFromDisk()
    {
        // When syncConfigHash reports true the plugin config screen is started; otherwise the
        // handling flag is cleared so onResume can go on to the EULA.
        boolean isNewConfig = ConfigFileStore.getInstance(getApplicationContext()).syncConfigHash();
        if (isNewConfig)
        {
            ConfigFileService.setActive(true);

            Intent getConfig = new Intent();
            getConfig.setClass(this, PluginConfigFileActivity.class);
            getConfig.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getConfig.putExtra("EXTRA_FROM_CONFIG", true);
            getConfig.putExtra("EXTRA_CONFIG_FROM_DISK", true);
            getConfig.putExtra("EXTRA_CONFIG_URI", ConfigFileStore.getInstance(this).getConfigUri());
            // PluginConfigFileActivity forwards this source name to PluginInitActivity once the
            // config is applied.
            getConfig.putExtra("com.dranotia.print.plugin.activity.EXTRA_SOURCE_ACTIVITY", "SettingsActivity");
            this.startActivity(getConfig);
        }
        else
        {
            setHandlingConfig(false);
        }
    }

    /**
     * Filter that removes characters not allowed in job names
     */
    private final InputFilter jobNameFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
        {
            // Check for invalid chars
            SpannableStringBuilder builder = new SpannableStringBuilder(src);
            int dstart0 = start;
            int end0 = end;
            // Scans the inserted range start to end and deletes each forbidden character; i steps
            // back and end0 shrinks after a delete so the next character isn't skipped, e.g.
            // typing "a:b" yields "ab".
            for (int i = dstart0; i < end0; i++)
            {
                String badchars = "|\\?*<\":>/";
                if (badchars.contains(Character.toString(builder.charAt(i))))
                {
                    builder.delete(i, i + 1);
                    i--;
                    end0--;
                }
            }
            return builder;
        }
     };

    private boolean isLspService(ProviderType providerType)
    {
        // True only for the LSP premise and LSPSAAS types, which get an editable job name field.
        return (ProviderType.TYPE_LSP_PREMISE == providerType) || (ProviderType.TYPE_LSPSAAS == providerType);
    }

    private void attachJobNameTouchListener()
    {
        jobNameField.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // On a touch before focus the extension is stripped so the user edits the bare
                // name; saveJobName puts it back, and returning false lets normal focus and cursor
                // handling run.
                if (!jobNameField.hasFocus()) {
                    String absoluteJobName = getJobName();
                    if (absoluteJobName.contains(jobNameSuffix)) {
                        String trimmedJobName = FileNameUtils.removeExtension(absoluteJobName);
                        jobNameField.setText(trimmedJobName);
                    }
                }
                return false;
            }
        });
    }
}
