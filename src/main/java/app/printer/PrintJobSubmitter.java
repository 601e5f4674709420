package app.printer;

import android.app.Activity;
import android.content.Context;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.regex.Pattern;

import capability.ViewAction;

import com.dranotia.mobile.print.mobileprintcore.model.quota.QuotaInfo;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.PrintReleaseTask;

import print.settings2.DocumentMetadata;
import print.model.PrintJobParams;

import print.api.GetPrintReleasePermission;
import print.api.GetQuotas;
import print.api.MobilePrintRelease;
import print.api.request.QuotaRemainingRequest;

import org.json.JSONObject;

/**
 * A class that submits a single print job to a printer.
 *
 */
public class PrintJobSubmitter {

   /** The context. */
   private final Context context;


   /** The application name. */
   private final String appName = "Acme Print Client Android";

   /** The unknown value */
   private final String unknownValue = "?";

   /**
    * The provider's capabilities, version and type decide the quota path and which user name goes
    * into each request.
    */
   private LspsaasService provider;

   private String token;

   /** The ipp direct service to use to print the job document. */
   private IppDirectService printer;

   /**
    * Every server request goes through this client, so both constructors bind it to the provider
    * and apply the same timeouts.
    */
   private ProviderRequest client;

   /**
    * Constructor: create a new print job submitter.
    * @param context The context
    * @param provider The server to print the job with
    * @param ippDirectService The ipp printer service
    */
   public PrintJobSubmitter(Context context, final LspsaasService provider,
           final IppDirectService ippDirectService) {
      super();

      this.context = context;
      this.provider = provider;
      printer = ippDirectService;
      client = new ProviderRequest(context, provider);

      // Timeouts come from the shared app configuration, so either constructor gives the same
      // behaviour on slow networks.
      AppConfig config = AppConfig.getInstance();
      client.setConnectTimeout(config.getConnectTimeout());
      client.setReadTimeout(config.getReadTimeout());
   }

   /**
    * Convenience constructor
    * @param context
    * @param provider
    * @param token
    */
   public PrintJobSubmitter(Context context, final LspsaasService provider,
           final String token) {
      super();

      this.context = context;
      this.provider = provider;
      this.token = token;
      // This form leaves the printer field unset; buildPrintJob and sendPrintJob take their
      // printer as a parameter instead.
      client = new ProviderRequest(context, provider);

      AppConfig config = AppConfig.getInstance();
      client.setConnectTimeout(config.getConnectTimeout());
      client.setReadTimeout(config.getReadTimeout());
   }
   
   public boolean isConnected() {
      return client.isConnected();
   }

   /**
    * Get the domainName of a host.
    * @param hostName - a string containing either a host name or an IP address.
    * @return the domain name.
    */
   private String getDomainName(String hostName) {
      // The result will be the domain name.
      String domainName = "?";
      String tempStr = "";
      int index;

      // First, get the InetAddress of the host name.
      try {
         // This may do a DNS lookup; any failure, including an unknown host, lands in the catch
         // and yields "?".
         InetAddress addr = InetAddress.getByName(hostName);
         // Next, get a string containing the full host name. This might be either
         // a host name or an IP address.
         tempStr = addr.getCanonicalHostName();

         // Make everything lower case to simplify the rest of the process.
         tempStr = tempStr.toLowerCase();

         // Now remove any leading "www." from the string.
         if (tempStr.startsWith("www.")) {
            tempStr = tempStr.substring(4);
         }

         // Remove the first element (up to the first '.').
         index = tempStr.indexOf('.');
         if (index > 0) {
            tempStr = tempStr.substring(index + 1);
         }
         domainName = tempStr;
      }
      catch (Exception e) {
         domainName = "?"; // if we have difficulty, just return a "?".
      }

      return domainName;
   }

   /**
    * Get the hostName of a host.
    * @param hostName - a string containing either a host name or an IP address.
    * @return the host name.
    */
   private String getHostLabel(String hostName) {
      // The result will be the host name.
      String label = "?";
      String tempStr = "";
      int index;

      // First, get the InetAddress of the host name.
      try {
         // Next, get a string containing the full host name. This might be either
         // a host name or an IP address.
         tempStr = InetAddress.getByName(hostName).getHostName();

         // Make everything lower case to simplify the rest of the process.
         tempStr = tempStr.toLowerCase();

         // Now remove any leading "www." from the string.
         if (tempStr.startsWith("www.")) {
            tempStr = tempStr.substring(4);
         }

         // Keep only the part before the first '.'.
         index = tempStr.indexOf(".");

         // Example: "printer1.example.com" gives "printer1". A leading dot (index 0) keeps the
         // whole string.
         if (index > 0) {
            // There is text before the first '.',
            // so extract the leading part of the string.
            tempStr = tempStr.substring(0, index);
         }
         label = tempStr;

      }
      catch (Exception e) {
         label = unknownValue; // if we have difficulty, just return a "?".
      }
      return label;
   }

   /**
    * Returns the current device's MAC address (without colons).
    * 
    * @return A string containing six sets of two hexadecimal numbers, or ? if it couldn't
    *         determine it.
    */
   private String getMacAddress() {

      // "?" is returned when the interface has no hardware address, as with loopback, or when the
      // lookup fails.
      String result = "?";

      try {
         // Only the first enumerated interface is used. If there are no interfaces, the null
         // enumeration or the empty one throws a runtime exception, which is caught below.
         NetworkInterface nic = NetworkInterface.getNetworkInterfaces().nextElement();

         byte[] mac = nic.getHardwareAddress();

         if (null != mac) {
            // Build up the Mac address from multiple bytes.
            StringBuffer macAddrBuf = new StringBuffer();

            // Add each byte to the string.
            for (int k = 0; k < mac.length; k++) {

               // Each byte is written as two uppercase hex digits, with hyphens between bytes,
               // e.g. "0A-1B-2C-3D-4E-5F". Negative bytes still print as two digits, so 0xFF gives
               // "FF".
               macAddrBuf.append(String.format("%02X%s", mac[k],
                       ((k < (mac.length - 1)) ? "-" : "")));
            }

            // Get the built up string.
            result = macAddrBuf.toString();
         }

      }
      // If we can't access the MAC address, just note the error and continue on.
      catch (RuntimeException e) {
         e.printStackTrace();
      }
      catch (NoSuchMethodError e) {
         e.printStackTrace();
      }
      catch (SocketException e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Helper method for accessing a printer's product or name information.
    * @param psi - the service info
    * @return an updated result.
    */
   private String getPrinterDisplayName(IppDirectService psi) {
      // The product name is preferred and the service name is the fallback; an empty string counts
      // as absent.
      String productName = psi.getProductName();
      if (productName != null && !productName.equals("")) {
         return productName;
      }
      else {
         String psiName = psi.getName();
         if (psiName != null && !psiName.equals("")) {
            return psiName;
         }
      }
      // Fall back to "?" when neither is set
      return "?";
   }

   /**
    * Checks the user's quota before a print job is posted.
    * 
    * @return an integer status code of whether to continue to see if the job can print, like this:
    *         <ul>
    *         <li>1: yes send print job to printer</li>
    *         <li>2: doesn't have to check because no quota group assigned</li>
    *         <li>3: doesn't have enough quota, don't send</li>
    *         <li>-1: any other reply</li>
    *         </ul>
    */
   public int checkQuota(PrintReleaseTask task) throws Exception {
      // Servers without quota support always get 1 and no request is sent.
      boolean providerSupportsQuota = provider.getCapabilities().getSupportsQuota();
      String version = provider.getCurrentVersion();
      if(!providerSupportsQuota) {
         return 1;
      }
      
      // The activity callback is attached only when the context is an Activity; other contexts run
      // without it.
      if (context instanceof Activity) {
         client.setActivityCallback(new ActivityCallback((Activity) context));
      }

      // On a 2.0 SaaS server the decision is made locally from the fetched quotas; all other
      // servers are asked for permission per document.
      if (provider.getCurrentVersion().equals("2.0")
              && provider.getType() == ProviderType.TYPE_LSPSAAS) {
         int pages = computePages(task.getNumPages(), task.getNup(), task.getCopies());
         String quotaInfo = (String)client.execute(new GetQuotas(task.getOwner()));    
         QuotaInfo quota = new QuotaInfo(quotaInfo);
         int colorQuota = quota.getColorQuota();
         int totalQuota = quota.getTotalQuota();

         // Both quotas at -1, or both at -100, mean no limit. Below, -1 and -100 are also skipped
         // one by one, so an unlimited side never blocks.
         if ((colorQuota == -1 && totalQuota == -1) || (colorQuota == -100 && totalQuota == -100)) {
            return 1;
         } 

         if (quota.isQuotaEnabled()) {
            // A colour value of 1 marks a colour job, and such a job is refused when colour is not
            // allowed, whatever the page count.
            if (!quota.isAllowColor() && task.getColor().intValue() == 1) {
               return 3;
            } else if (quota.isAllowColor() && task.getColor().intValue() == 1) {
                  // Example: 12 pages against a colour quota of 10 gives 3, while exactly 10 pages
                  // still passes.
                  if (pages > colorQuota && colorQuota != -1 && colorQuota != -100) {
                     return 3;
                  }
            } else {
               // Monochrome jobs are checked against the total quota instead.
               if (pages > totalQuota && totalQuota != -1 && totalQuota != -100) {
                  return 3;
               }
            }
         } else {
            // When quota is not enabled, no limit applies and the job may be sent.
            return 1;
         }

         return 1;

      } else {
         String docId = task.getDocumentId();

         DocumentMetadata docMetadata = new DocumentMetadata();

         // Version 2.0 sends the provider's user id and 1.0/1.1 send the task owner. Any other
         // version leaves the user name unset.
         if (version.equals("2.0")) {
            docMetadata.setUserName(provider.getUserId());
         } else if (version.equals("1.0") || version.equals("1.1")) {
            docMetadata.setUserName(task.getOwner());
         }

         docMetadata.setColor((task.getColor().intValue() == 0 ? false : true));
         docMetadata.setCopies(task.getCopies());
         docMetadata.setNUp(task.getNup());

         // status code 1 means success, status code 2 means no quota group,
         // status code 3 means insufficient quota, anything else is -1
         String result = null;
         JSONObject jsonObj = null;

         // A reply that is not JSON throws from this constructor out of checkQuota, since it is
         // outside the try.
         result =  (String)client.execute(new GetPrintReleasePermission(docId, docMetadata));
         jsonObj = new JSONObject(result);
         try {
            // Messages must match exactly. A missing "message" key is caught and gives -1.
            String status = jsonObj.getString("message");
            if (status.equals("Ok")) { // quota group and enough quota
               return 1;
            }
            else if (status.equals("User has no quota group assigned.")) { // no quota group,
                                                                           // cannot check
               return 2;
            }
            else if (status.equals("User has insufficient quota.")) { // doesn't have enough quota
               return 3;
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
         return -1;// some other error
      }
   }

   /**
    * Computes the number of printed pages from the page count, the pages per sheet and the copies.
    */
   public int computePages(Integer numPages, Integer nup, Integer copies) {
      // If numPages seems to be invalid (less than one page),
      // then assume the job only has one page.
      if (null == numPages || numPages < 1) {
         numPages = 1;
      }

      // Now factor the nup and number of copies into the desired number
      // of sheets.
      if (null == nup || nup < 1 || nup > 16) {
         // Values outside 1..16 fall back to one page per sheet.
         nup = 1;
      }

      // Set nup to one if it isn't supported
      if (5 == nup || 7 == nup || 8 == nup || 10 == nup || 11 == nup || 13 == nup || 14 == nup
              || 15 == nup) {
         // After this, only 1, 2, 3, 4, 6, 9, 12 and 16 remain as pages per sheet.
         nup = 1;
      }

      if (copies == null || copies < 1) {
         copies = 1;
      }

      // Compute the final pages always rounding up.
      return (int) Math.ceil(numPages / (double) nup) * copies;
   }

   public void sendPageCount(PrintReleaseTask task) {
      int pages = computePages(task.getNumPages(), task.getNup(), task.getCopies());

      try {
         String info = String.valueOf(pages);
         String colorPages = "0";

         // A colour job counts every page as colour; otherwise zero colour pages are reported.
         if (task.getColor().intValue() == 1) {
            colorPages = info;
         }
         
         String result =  (String)client.execute(new QuotaRemainingRequest(info, colorPages));
         JSONObject reply = new JSONObject(result);

         // The reply is only parsed; any failure, including a non-JSON body, is logged and
         // swallowed so reporting never stops the caller.
         reply.has("success");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Build print job object from print task and printer service info
    * @param psi - the printer service info
    * @return the newly-built print job object.
    * @throws MalformedURLException thrown by the URL conversion of the printer address
    */
   public PrintJobParams buildPrintJob(PrintReleaseTask task, final IppDirectService psi) throws MalformedURLException {
      // Get a print job object from the print job document object.
      PrintJobParams pjo = buildPrintJobParams(task, psi.getAddress());

      pjo.setPrinterName(getPrinterDisplayName(psi));

      pjo.setMfp(psi.isMfp());

      // Update the print job object with the printer's color and duplex support
      ViewAction color = psi.getCapabilities().getSupportsColor();
      ViewAction duplex = psi.getCapabilities().getSupportsDuplex();
      // Any value other than UNAVAILABLE counts as supported.
      pjo.setColorSupported(!color.equals(ViewAction.UNAVAILABLE));
      pjo.setDuplexSupported(!duplex.equals(ViewAction.UNAVAILABLE));

      return pjo;
   }

   /**
    * Build print job parameters for the MFP
    * 
    * @return the newly-built print job parameters object.
    * @throws MalformedURLException thrown by the URL conversion of the printer address
    */
   public PrintJobParams buildPrintJobParams(PrintReleaseTask document, String addressText) throws MalformedURLException {
      // Get a print job object from the print job document object.
      PrintJobParams pjo = new PrintJobParams();

      pjo.setColor(!(document.getColor() == 0));
      pjo.setCopies(document.getCopies());
      pjo.setNup(document.getNup());

      // Every duplex value other than one-sided counts as duplex.
      pjo.setDuplex(!document.getDuplex().equals(JobOptions.DuplexOption.toValue(JobOptions.DuplexOption.ONE_SIDED)));

      int totalPages = computePages(document.getNumPages(), document.getNup(), document.getCopies());

      pjo.setTotalPages(totalPages);

      // Sheets, impressions and billable pages all take the same computed count; duplex does not
      // halve it.
      pjo.setTotalSheets(totalPages);

      pjo.setTotalImpressions(totalPages);
      pjo.setBillablePages(totalPages);
      if (document.getColor() != 0) {
         pjo.setColorPages(totalPages);
      }
      else {
         pjo.setColorPages(0);
      }
      String version = provider.getCurrentVersion();
      URL addressURL = null;

      String check = "^.*://.*";
      // Add the http:// if the address does not have it
      if (!Pattern.matches(check, addressText)) {
         // Then the default protocol becomes "http"
         addressText = "http://" + addressText;
      }

      // Build the valid URL
      addressURL = new URL(addressText);

      // Set the user name depending on the server version and type.
      if (version.equals("2.0") && provider.getType() == ProviderType.TYPE_LSP_PREMISE) {
         // Premise 2.0 servers get the provider's user id; 1.x and SaaS 2.0 servers get the owner.
         // Other combinations leave the user name unset.
         pjo.setUserName(provider.getUserId());
      } else if (version.equals("1.0") || version.equals("1.1") || (version.equals("2.0") && provider.getType() == ProviderType.TYPE_LSPSAAS)) {
         pjo.setUserName(document.getOwner());
      }

      // The application name.
      pjo.setApplicationName(appName);

      // The domain name.
      pjo.setDomainName(getDomainName(addressURL.getHost()));

      // The host name label.
      pjo.setHostLabel(getHostLabel(addressURL.getHost()));

      // The host name.
      pjo.setHostName(addressURL.getHost());

      // The Mac Address.
      pjo.setMacAddress(getMacAddress());

      return pjo;
   }

   /**
    * Shutdown and clean up resources held by this instance.
    */
   public void shutdown() {
      if (null != client) {
         client.release();
      }
   }

   /**
    * Sends the print job to the server.
    * @param task information about the document including the document id and print settings
    * @param printerService the printer to print to
    * @param providerType the type of the server
    * @return the success or failure of the job
    */
   public boolean sendPrintJob(final PrintReleaseTask task, IppDirectService printerService,
           ProviderType providerType) throws Exception {
      String releaseId = task.getDocumentId();

      PrintJobParams job = buildPrintJob(task, printerService);

      // Premise servers get the release flag set; all other server types get it cleared.
      boolean isReleaseName = (providerType == ProviderType.TYPE_LSP_PREMISE);

      // Print
      String result = (String)client.execute(new MobilePrintRelease(releaseId, job, isReleaseName));

      JSONObject json = new JSONObject(result);
      // A reply with no "success" key counts as success. When the key is present, only the value
      // "true" does.
      if (json.has("success")) {
         String msg = json.getString("success");
         if (msg.equals("true")) {
            return true;
         }
         else {
            return false;
         }
      }
      else {
         return true;
      }
   }

}
