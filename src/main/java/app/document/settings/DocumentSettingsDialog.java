/*
 * Shows a dialog where the user edits a scan's output file name, file format (PDF, JPEG or TIFF)
 * and PDF version, and stores the choices in Prefs when the positive button is pressed. show2
 * inflates the view, fills the name field and both spinners from saved prefs, then attaches
 * listeners and builds the AlertDialog. The listeners read dialogView and dialog, so they rely on
 * show2 having run first. Spinner listeners use ready flags to leave the first selection callback
 * unreported, while the name watcher reports every edit and disables saving for a blank name.
 * getFileFormat, getPdfVersion and getFileName read stored prefs, not the live widgets.
 */
package app.document.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;

import java.util.ArrayList;
import java.util.List;

import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import app.imaging.FileFormat;
import app.imaging.PdfVersion;
import app.imaging.ScanOption;
import app.imaging.SettingKey;
import util.Logger;
import prefs.Prefs;

public class DocumentSettingsDialog {

    private final Context context;
    private final DocumentSettingsListener listener;
    /**
     * List order is spinner order: a spinner position is used directly as an index into this list
     * when saving and when toggling PDF version visibility.
     */
    private List<ScanOption> fileFormats;
    private List<ScanOption> pdfVersions;
    /**
     * Both flags are false until the first onItemSelected on their spinner and are reset on each
     * show2.
     */
    private boolean pdfVersionReady;
    private boolean formatReady;
    private View dialogView;
    private AlertDialog dialog;
    
    private final DialogInterface.OnClickListener onSaveClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface di, int i) {
            Prefs.init();
            // The text is stored as shown, without trimming; the watcher only blocks saving when
            // the trimmed text is empty.
            String fileName = ((TextView)dialogView.findViewById(ViewIds.file_name_text)).getText().toString();
            Prefs.put(SettingKey.FILE_NAME.getName(), fileName);
            saveSpinnerSelection(ViewIds.file_format_spinner, fileFormats, SettingKey.FILE_FORMAT);
            saveSpinnerSelection(ViewIds.pdf_version_spinner, pdfVersions, SettingKey.PDF_VERSION);
            // onSave is called only after all three prefs are written, so the listener can read
            // them back at once.
            listener.onSave();
        }
    };
    

    private final AdapterView.OnItemSelectedListener pdfVersionSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> av, View view, int i, long l) {
            // The first call only sets the flag, so the selection made while populating is not
            // reported as a user change.
            if (pdfVersionReady) {
                listener.onChanged();
            } else {
                pdfVersionReady = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> av) {
        }
    };
    

    private final AdapterView.OnItemSelectedListener formatSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> av, View view, int i, long l) {
            if (formatReady) {
                listener.onChanged();
            } else {
                formatReady = true;
            }
            // Visibility is updated on every call, including the first one that the flag keeps
            // from being reported.
            updatePdfVersionVisibility(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> av) {
        }
    };
    

    private final TextWatcher fileNameWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reported for every edit, before validation, so even an edit that blanks the name
            // counts as a change.
            listener.onChanged();
            EditText fileName = (EditText) dialogView.findViewById(ViewIds.file_name_text);
            String value = editable.toString().trim();
            
            // For example "   " trims to an empty string, so the field shows an error and the save
            // button is disabled; this needs dialog to have been created in show2.
            if (value.length() == 0) {
                fileName.setError(AppContext.getTextResource(StringIds.scan_file_name_missing));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                if ((fileName.getError() != null)) {
                    fileName.setError(null);
                }
            }
        }
    };
    

    private final InputFilter fileNameFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Any character in this set is removed from typed or pasted text.
            final String specialChar = "|\\?*<\":>/'`~!@()&+,=#[]{}^%$\u20ac\u00a3\u00a5";
            SpannableStringBuilder builder = new SpannableStringBuilder(source);
            int pos = start;
            int len = end;
            // After a deletion pos and len both step back, so the character that shifted into pos
            // is checked next. For source "a?b" (start 0, end 3), '?' at 1 is deleted, leaving
            // "ab" with len 2, and 'b' is then checked at 1. The builder is always returned, so it
            // always replaces the input.
            while (pos < len) {
                String str = Character.toString(builder.charAt(pos));
                if (specialChar.contains(str)) {
                    builder.delete(pos, pos + 1);
                    --pos;
                    --len;
                }
                ++pos;
            }
            return builder;
        }
    };
    
    public interface DocumentSettingsListener {
        void onSave();

        void onChanged();
    }
    
    public DocumentSettingsDialog(Context context, DocumentSettingsListener listener) {
        this.context = context;
        this.listener = listener;
        
        fileFormats = new ArrayList<>();
        fileFormats.add(ScanOption.FILE_FORMAT_PDF);
        fileFormats.add(ScanOption.FILE_FORMAT_JPEG);
        fileFormats.add(ScanOption.FILE_FORMAT_TIFF);
        
        pdfVersions = new ArrayList<>();
        pdfVersions.add(ScanOption.PDF_VERSION_1_3);
        pdfVersions.add(ScanOption.PDF_VERSION_1_4);
        pdfVersions.add(ScanOption.PDF_VERSION_1_5);
        pdfVersions.add(ScanOption.PDF_VERSION_1_6);
        pdfVersions.add(ScanOption.PDF_VERSION_1_7);
    }

    private String getDefaultFileName() {
        String file_name  = "";
    
        Prefs.init();
        String key = SettingKey.FILE_NAME.getName();
        // A saved key wins even when its value is an empty string; the resource default is used
        // only when no key exists.
        if (Prefs.contains(key)) {
            file_name = Prefs.getString(key, "");
        } else {
            file_name = AppContext.getTextResource(StringIds.scan_file_name_default).toString();
        }
        
        return file_name;
    }
    
    /**
     * Finds the option whose name is saved under the given setting key.
     * When no value is saved for the key, the default option
     * (the one for which isDefault() returns true) is taken.
     */
    private ScanOption findSelectedSetting(SettingKey settingKey, List<ScanOption> optionList) {
        
        ScanOption resultSetting = null;
        
        Prefs.init();
        String key = settingKey.getName();
        
        // The first option in list order that matches wins.
        for (ScanOption setting : optionList) {
            if ((setting.isDefault()) && (!Prefs.contains(key))) {
                resultSetting = setting;
                break;
            }
            if (Prefs.contains(key) && (Prefs.getString(key, "").equals(setting.getName()))) {
                resultSetting = setting;
                break;
            }
        }

        // The result is null when the saved name matches no option, or when nothing is saved and
        // no option is default.
        if (null == resultSetting) {
            Logger.warn("There is no setting preference");
        }

        return resultSetting;
    }
    
    private void populateSpinner(SettingKey key, Spinner spinner, List<ScanOption> options, boolean updateVisibility) {
        
        String[] values = new String[options.size()];
        
        // Labels are built in the same order as options, so adapter position i stands for
        // options.get(i).
        for (int i = 0; i < options.size(); i++) { 
            int code = options.get(i).getNativeCode();
            values[i] = context.getString(code);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        // indexOf(null) yields -1 when no option matches; the first option is then selected
        // instead.
        int selected = Math.max(0, options.indexOf(findSelectedSetting(key, options)));
        spinner.setSelection(selected);

        // Only the format spinner passes true, because updatePdfVersionVisibility indexes
        // fileFormats; a PDF version index would look up the wrong list.
        if (updateVisibility) {
            updatePdfVersionVisibility(selected);
        }
    }
    
    private void saveSpinnerSelection(int spinnerId, List<ScanOption> optionList, SettingKey key) {
        
        Prefs.init();
        
        Spinner spinner = (Spinner) dialogView.findViewById(spinnerId);
        int position = spinner.getSelectedItemPosition();
        // Works because populateSpinner built the adapter in optionList order.
        ScanOption option = optionList.get(position);
        
        // The option's name, not its shown label, is stored, since that is what
        // findSelectedSetting compares against.
        String value = option.getName();

        Prefs.put(key.getName(), value);
    }
    
    private void updatePdfVersionVisibility(int position) {
        Spinner pdfSpinner = (Spinner) dialogView.findViewById(ViewIds.pdf_version_spinner);
        TextView versionLabel = (TextView) dialogView.findViewById(ViewIds.pdf_version_label);

        // The position indexes fileFormats: position 0 (PDF) shows the version controls, 1 (JPEG)
        // or 2 (TIFF) hides them. INVISIBLE keeps their layout space.
        if (fileFormats.get(position) == ScanOption.FILE_FORMAT_PDF) {
            pdfSpinner.setVisibility(View.VISIBLE);
            versionLabel.setVisibility(View.VISIBLE);
        } else {
            pdfSpinner.setVisibility(View.INVISIBLE);
            versionLabel.setVisibility(View.INVISIBLE);
        }
    }
    
    public FileFormat getFileFormat() {
        // Reads the saved pref rather than the spinner, and passes any null result straight to
        // fromOption.
        ScanOption option = findSelectedSetting(SettingKey.FILE_FORMAT, fileFormats);
        return FileFormat.fromOption(option);
    }
    
    public PdfVersion getPdfVersion() {
        ScanOption option = findSelectedSetting(SettingKey.PDF_VERSION, pdfVersions);
        return PdfVersion.fromOption(option);
    }

    /**
     * Each call inflates a fresh view and resets both ready flags, so settings left unsaved by an
     * earlier showing are discarded.
     */
    public void show2() {
        dialogView = View.inflate(context, LayoutRes.document_settings, null);

        pdfVersionReady = false;
        formatReady = false;
        
        // The special-character filter runs first, then the 50-character cap is applied to what
        // remains.
        InputFilter[] filters = new InputFilter[] {
            fileNameFilter, 
            new InputFilter.LengthFilter(50)
        };
        
        // Set default value and listeners for File Name
        TextView fileName = (TextView) dialogView.findViewById(ViewIds.file_name_text);
        // Text is set before the filters and the watcher are attached, so the loaded name is
        // neither filtered nor reported as a change.
        fileName.setText(getDefaultFileName());
        fileName.setFilters(filters);
        fileName.addTextChangedListener(fileNameWatcher);

        // Set values and listeners for File Format
        Spinner fileFormat = (Spinner) dialogView.findViewById(ViewIds.file_format_spinner);
        // The spinner is populated before its listener is set; the ready flag then absorbs the
        // first callback reported for this initial selection.
        populateSpinner(SettingKey.FILE_FORMAT, fileFormat, fileFormats, true);
        fileFormat.setOnItemSelectedListener(formatSelectedListener);
 
        // Set values and listeners for PDF Version
        Spinner pdfVersion = (Spinner) dialogView.findViewById(ViewIds.pdf_version_spinner);
        populateSpinner(SettingKey.PDF_VERSION, pdfVersion, pdfVersions, false);
        pdfVersion.setOnItemSelectedListener(pdfVersionSelectedListener);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
        // With no negative button and cancel disabled, the dialog closes only through the save
        // button.
        builder.setCancelable(false);
        builder.setPositiveButton(StringIds.CORE_ok, onSaveClickListener);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();
    }
    
    public String getFileName() {
        // Returns the saved or default name, not the text currently in the field.
        return getDefaultFileName();
    }
}
