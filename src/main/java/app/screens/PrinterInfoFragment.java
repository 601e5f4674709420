/*
 * Shows a network printer's live status: state, status message, colour or mono type, single or
 * multi-function kind, and toner levels. onCreate creates a PrinterInfoClient, onStart binds it
 * and onStop unbinds it. Once the client reports onConnected, the printer's description is
 * queried, and onResult passes the answer to updateInfo while the fragment is attached. A loading
 * panel stays visible until the first result swaps in the info panel. DeviceInfoPresenter handles
 * clicks, binds further views and loads arguments on resume, and sees the public fields such as
 * printer.
 */
package app.screens;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.discovery.PrinterInfoClient;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import capability.ViewAction;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import events.ActionEvent;
import printer.info.MarkerLevels;
import printer.info.PrinterInfo2;

public class PrinterInfoFragment extends BaseFragment implements View.OnClickListener, PrinterInfoClient.PrinterInfoListener {
    public static final String CLASS_NAME = PrinterInfoFragment.class.getName();
    public boolean showLoading = true;
    public boolean showInfo = true;
    /**
     * Used by onConnected for the query and by showTypeAndFunction, which casts it to
     * IppDirectService.
     */
    public ServiceProvider printer;
    public TextView statusText;
    public EditText nameEdit;
    public CheckBox colorCheckBox;
    public ImageView deviceImage;
    public Button actionButton;
    private TextView messageText;
    private TextView stateText;
    private TextView typeText;
    private TextView functionText;
    private ProgressBar blackProgress;
    private ProgressBar cyanProgress;
    private ProgressBar magentaProgress;
    private ProgressBar yellowProgress;
    private TextView blackLevelText;
    private TextView cyanLevelText;
    private TextView magentaLevelText;
    private TextView yellowLevelText;
    private RelativeLayout loadingPanel;
    private LinearLayout infoPanel;
    /**
     * Created in onCreate, bound in onStart and unbound in onStop, so queries can only be answered
     * between onStart and onStop.
     */
    private PrinterInfoClient statusHelper;
    /**
     * Built during field initialisation, so it holds this fragment before any lifecycle method
     * runs.
     */
    private DeviceInfoPresenter controller = new DeviceInfoPresenter(this);

    public PrinterInfoFragment() {
    }

    /**
     * Falls back to the single-function label when provider is null or reports that it is not a
     * multi-function device.
     */
    private String getPrinterTypeName(IppDirectService provider) {
        Resources res = getResources();

        String sfp = res.getString(StringIds.printer_type_sfp);
        String mfp = res.getString(StringIds.printer_type_mfp);
        String type = sfp;
        if (null != provider && provider.isMfp()) {
            type = mfp;
        }
        return type;
    }

    private void showState(Integer level) {
        String state;

        Resources res = getResources();

        // 3 = ready, 4 = busy, 5 = not ready, anything else is shown as offline
        state = res.getString(StringIds.printer_state_offline);
        // level is unboxed here, so a null level would throw.
        switch (level) {
            case 4:
                state = res.getString(StringIds.printer_state_busy);
                break;
            case 3:
                state = res.getString(StringIds.printer_state_ready);
                break;
            case 5:
                state = res.getString(StringIds.printer_state_not_ready);
            default:
                break;
        }

        // The chosen state word is inserted into the printer_state_msg format; for example, 4
        // inserts the busy text.
        String stateMsg = res.getString(StringIds.printer_state_msg, state);
        stateText.setText(stateMsg);
    }

    /**
     * With state 3 the result is the ok text when message equals "none", ignoring case, and the
     * warning text otherwise. With 5 it is the error text, with -1 the message is wrapped in
     * printer_message_custom, and any other state keeps the ok text.
     */
    private void showMessage(Integer state, String message) {
        Resources res = getResources();

        String messageTxt = res.getString(StringIds.printer_message_ok);
        switch (state) {
            case 3:
                // message is dereferenced here, so it must be non-null when state is 3.
                if (message.equalsIgnoreCase("none")) {
                    messageTxt = res.getString(StringIds.printer_message_ok);
                } else {
                    messageTxt = res.getString(StringIds.printer_message_warning);
                }
                break;
            case 5:
                messageTxt = res.getString(StringIds.printer_message_error);
                break;
            case -1:
                messageTxt = res.getString(StringIds.printer_message_custom, message);
                break;
            default:
                break;
        }

        messageText.setText(messageTxt);
    }

    private void showTypeAndFunction(Integer state, boolean color) {
        String type = "";
        String function = "";

        Resources res = getResources();

        String unknownType = res.getString(StringIds.printer_type_unknown);

        // printer must be an IppDirectService, or null, which yields the single-function label;
        // any other ServiceProvider subtype throws ClassCastException.
        function = getPrinterTypeName((IppDirectService) printer);

        // a state of -1 means the printer could not be queried
        if (-1 != state) {
            if (color) {
                type = res.getString(StringIds.printer_type_color);
            } else {
                type = res.getString(StringIds.printer_type_mono);
            }
        } else {
            type = unknownType;
        }

        typeText.setText(type);
        functionText.setText(function);
    }

    /**
     * Colour rows appear only when the state is known and the printer is colour, while the black
     * row appears for any known state. Each level is shown as a percentage, and a negative level
     * means unknown.
     */
    private void showToners(Integer state, MarkerLevels levels, boolean isColor) {
        String text;

        Resources res = getResources();

        Integer cyan = levels.getCyan();
        Integer magenta = levels.getMagenta();
        Integer yellow = levels.getYellow();
        Integer black = levels.getBlack();
        // -1 is the same unqueried state used in showTypeAndFunction, and it hides every toner
        // row.
        boolean hasToners = state != -1;

        if (hasToners && isColor) {
            cyanLevelText.setVisibility(View.VISIBLE);
            cyanProgress.setVisibility(View.VISIBLE);
            magentaLevelText.setVisibility(View.VISIBLE);
            magentaProgress.setVisibility(View.VISIBLE);
            yellowLevelText.setVisibility(View.VISIBLE);
            yellowProgress.setVisibility(View.VISIBLE);

            // For example, cyan 42 becomes the text "42%", which goes into the
            // toner_cyan_percentage format and sets the bar to 42. Cyan -1 shows the unknown text
            // and hides the bar.
            if (cyan >= 0) {
                text = cyan + "%";
                text = res.getString(StringIds.toner_cyan_percentage, text);
                cyanLevelText.setText(text);
                cyanProgress.setProgress(cyan);
            } else {
                text = res.getString(StringIds.toner_unknown);
                text = res.getString(StringIds.toner_cyan_percentage, text);
                cyanLevelText.setText(text);
                cyanProgress.setVisibility(View.GONE);
            }

            if (magenta >= 0) {
                text = magenta + "%";
                text = res.getString(StringIds.toner_magenta_percentage, text);
                magentaLevelText.setText(text);
                magentaProgress.setProgress(magenta);
            } else {
                text = res.getString(StringIds.toner_unknown);
                text = res.getString(StringIds.toner_magenta_percentage, text);
                magentaLevelText.setText(text);
                magentaProgress.setVisibility(View.GONE);
            }

            if (yellow >= 0) {
                text = yellow + "%";
                text = res.getString(StringIds.toner_yellow_percentage, text);
                yellowLevelText.setText(text);
                yellowProgress.setProgress(yellow);
            } else {
                text = res.getString(StringIds.toner_unknown);
                text = res.getString(StringIds.toner_yellow_percentage, text);
                yellowLevelText.setText(text);
                yellowProgress.setVisibility(View.GONE);
            }
        } else {
            cyanLevelText.setVisibility(View.GONE);
            cyanProgress.setVisibility(View.GONE);
            magentaLevelText.setVisibility(View.GONE);
            magentaProgress.setVisibility(View.GONE);
            yellowLevelText.setVisibility(View.GONE);
            yellowProgress.setVisibility(View.GONE);
        }

        // Mono printers reach this block too, so black is shown whenever the state is known.
        if (hasToners) {
            blackLevelText.setVisibility(View.VISIBLE);
            blackProgress.setVisibility(View.VISIBLE);

            if (black >= 0) {
                text = black + "%";
                text = res.getString(StringIds.toner_black_percentage, text);
                blackLevelText.setText(text);
                blackProgress.setProgress(black);
            } else {
                text = res.getString(StringIds.toner_unknown);
                text = res.getString(StringIds.toner_black_percentage, text);
                blackLevelText.setText(text);
                blackProgress.setVisibility(View.GONE);
            }
        } else {
            blackLevelText.setVisibility(View.GONE);
            blackProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        controller.onClick(view);
    }

    /**
     * Does nothing when no printer is set.
     */
    private void updateColorMode(boolean isColor) {
        if (null != printer) {
            // Writes only when the reported colour support differs from what the capabilities
            // already mark as submittable, so an unchanged value causes no edit.
            if (isColor != printer.getCapabilities().getSupportsColor().isSubmittable()) {
                if (isColor) {
                    printer.getCapabilities().getEditor().setSupportsColor(ViewAction.SUBMIT_UPDATE);
                } else {
                    printer.getCapabilities().getEditor().setSupportsColor(ViewAction.UNAVAILABLE);
                }
            }
        }
    }

    /**
     * The panel swap happens only on the first result; later results update the panel that is
     * already visible.
     */
    private void updateInfo(PrinterInfo2 info) {
        if (loadingPanel.getVisibility() == View.VISIBLE) {
            loadingPanel.setVisibility(View.GONE);
            infoPanel.setVisibility(View.VISIBLE);
        }

        boolean isColor = info.isColorSupported();
        Integer state = info.getStateCode();

        showTypeAndFunction(state, isColor);
        // This runs after the type text is shown and mirrors the same colour flag into the
        // printer's capabilities.
        updateColorMode(isColor);
        showState(state);
        showMessage(state, info.getStatusText());

        showToners(state, info.getMarkerLevels(), isColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set here, so onConnected and onResult arrive at this fragment.
        statusHelper = new PrinterInfoClient(getActivity());
        statusHelper.setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hands control to the presenter whenever the fragment pauses.
        controller.onDoneClicked();
    }

    @Override
    public void onResult(PrinterInfo2 info) {
        Log.d(CLASS_NAME, "onResult");

        // A result can arrive after the fragment has been detached; getResources would then throw,
        // so the update is skipped.
        if (isAdded()) {
            updateInfo(info);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, after onStart has already bound the client.
        controller.loadDeviceArguments();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The connection is asynchronous, and the query is sent only once onConnected is called.
        statusHelper.bind();
    }

    @Override
    public void onConnected() {
        Log.d(CLASS_NAME, "onReady");

        // printer must be set by the time the client connects, or this call throws.
        statusHelper.queryPrinterInfo(printer.getDescription());
    }

    @Override
    public void onStop() {
        super.onStop();

        statusHelper.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingPanel = (RelativeLayout) view.findViewById(ViewIds.loadingPanel);
        infoPanel = (LinearLayout) view.findViewById(ViewIds.ippInfoPanel);

        messageText = (TextView) view.findViewById(ViewIds.tvDeviceStatus);
        stateText = (TextView) view.findViewById(ViewIds.tvDeviceState);
        typeText = (TextView) view.findViewById(ViewIds.tvDeviceType);
        functionText = (TextView) view.findViewById(ViewIds.tvDeviceFunctionType);

        blackProgress = (ProgressBar) view.findViewById(ViewIds.toner_black);
        cyanProgress = (ProgressBar) view.findViewById(ViewIds.toner_cyan);
        magentaProgress = (ProgressBar) view.findViewById(ViewIds.toner_magenta);
        yellowProgress = (ProgressBar) view.findViewById(ViewIds.toner_yellow);

        blackLevelText = (TextView) view.findViewById(ViewIds.tvBlackLvl);
        cyanLevelText = (TextView) view.findViewById(ViewIds.tvCyanLvl);
        magentaLevelText = (TextView) view.findViewById(ViewIds.tvMagentaLvl);
        yellowLevelText = (TextView) view.findViewById(ViewIds.tvYellowLvl);

        // Runs after this fragment's own views are looked up, so the presenter binds its views to
        // the same layout.
        controller.bindViews(view);

        // The loading panel stays visible until updateInfo receives the first result.
        loadingPanel.setVisibility(View.VISIBLE);
        infoPanel.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false leaves attaching the view to the container to the framework.
        View contentView = inflater.inflate(LayoutRes.frag_device_printer_info, container, false);
        return contentView;
    }

    @Override
    public void handleEvent(String tag, ActionEvent event) {

    }

    /**
     * Exposes the presenter created when the fragment was constructed.
     */
    public DeviceInfoPresenter getController() {
        return controller;
    }
}
