package app.printer;

import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrinterFormatSupport
{


    /**
     * Returns false on a null service or blank path; non-IPP-direct services always pass.
     */
    public static boolean isFormatSupported(ServiceProvider service, String path)
    {
        boolean bSupport = true;
        List<String> formatSupport = new ArrayList<String>();

        // check parameters for validity before starting
        if(service == null || path == null || path.trim().equalsIgnoreCase("") )
        {
            return false;
        }

        // the check only applies to IPP direct services
        if(service.getType() != ServiceProvider.ProviderType.TYPE_IPP_DIRECT)
            return bSupport;

        // a match of the product name against the path rules out support
        formatSupport.clear();
        // Matcher takes a list, so the single path is wrapped in one.
        formatSupport.add(path);
        if(ProductNameMatcher.matches(((IppDirectService)service).getProductName(), formatSupport))
            return false;

        // these file types depend on the printer's document format support
        if(DeviceSearchPresenter.isDocumentFile(path) || DeviceSearchPresenter.isSpreadsheetFile(path) || DeviceSearchPresenter.isPresentationFile(path))
        {
            String cap = service.getCapabilities().getDocumentFormatSupport();

            if(cap == null || cap.trim().equals(""))
                return false;

            // Needs an exact entry match; split keeps surrounding spaces, so "pdf, doc" will not
            // match "doc".
            List<String> formats = Arrays.asList(cap.split(","));

            if(formats == null)
                return false;

            return formats.contains(path);
        }

        return bSupport;
    }
}
