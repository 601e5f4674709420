package app.brirotia;

import android.content.Context;
import android.text.TextUtils;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import app.printer.DataCenterManager;
import prefs.Prefs;

/**
 * Every accessor selects a preferences file before reading or writing, so none relies on the file
 * a previous call left selected. Accessors without a key use the default file.
 */
public class BriroTiaSettings {
    
  public static final String EXTRA_HELD_SELECTED_OPTION = "EXTRA_HELD_SELECTED_OPTION";
  public static final String EXTRA_HELD_JOB_USERNAME = "EXTRA_HELD_JOB_USERNAME";
  public static final String EXTRA_HELD_JOB_PIN = "EXTRA_HELD_JOB_PIN";
  public static final String EXTRA_HELD_PREV_OPTION = "EXTRA_HELD_PREV_OPTION";

  public static final String PARAM_HELD_JOB_SELECTED = "PARAM_HELD_JOB_SELECTED";
  public static final String PARAM_HELD_JOB_USERNAME = "PARAM_HELD_JOB_USERNAME";
  public static final String PARAM_HELD_JOB_PIN = "PARAM_HELD_JOB_PIN";

/**
   * Clear the preferences stored under a key.
   * @param mContext  App context
   * @param key    Preferences key
   */
  public static void clearPreferences(Context mContext, String key) {
    // Any exception is swallowed, so a failed clear is silent.
    try {
      Prefs.selectFile(key);
      Prefs.remove(key);
      mContext.deleteSharedPreferences(key);
    } catch (Exception e) {
        
    }
  }

  // Gets the stored hold options for a key
  public static String getHoldOptions(String key) {
    // The key is normalized here and in saveHoldOptions, so both reach the same file.
    Prefs.selectFile(normalizeKey(key));

    return Prefs.getString("HOLD_OPTIONS", "");
  }

  /**
   * Gets pin.
   * 
   * @return the pin
   */
  public static String getPin() {
    Prefs.selectDefault();

    return Prefs.getString(EXTRA_HELD_JOB_PIN, "");
  }

  public static String getPrevOption() {
    Prefs.selectDefault();

    return Prefs.getString(EXTRA_HELD_PREV_OPTION, "OFF");
  }

  /**
   * Gets username.
   * 
   * @return the username
   */
  public static String getUsername() {
    Prefs.selectDefault();

    return Prefs.getString(EXTRA_HELD_JOB_USERNAME, "");
  }

  /**
   * Gets the selected hold option stored under the given key.
   */
  public static String getSelectedOption(String key) {
    // This and the other keyed getters use the key as given, not normalized, the same as
    // switchPrefs. Callers must pass the same form switchPrefs received.
    Prefs.selectFile(key);

    return Prefs.getString(EXTRA_HELD_SELECTED_OPTION, "OFF");
  }

  /**
   * Gets pin.
   * 
   * @param key    Preferences key
   * @return the pin
   */
  public static String getPin(String key) {
    Prefs.selectFile(key);

    return Prefs.getString(EXTRA_HELD_JOB_PIN, "");
  }

   /**
   * Normalize a key by removing the URL scheme and any non-alphanumeric characters
   * @param keyString Key data to normalize
   * @return Normalized key string
   */
  private static String normalizeKey(String keyString) {
    String key = "";

    if (!TextUtils.isEmpty(keyString)) {
      // lower case and drop the URL scheme
      String trimmedString = keyString.toLowerCase().replace(
          "https://", "").replace("http://", "");

      if (!trimmedString.matches("^[a-zA-Z0-9]*$")) {
        // remove non-alphanumeric characters from the key
        trimmedString = trimmedString.replaceAll("[^a-zA-Z0-9]", "");
      }
      key = trimmedString;
    }

    return key;
  }

  public static String getSelectedOption() {
    Prefs.selectDefault();

    return Prefs.getString(EXTRA_HELD_SELECTED_OPTION, "OFF");
  }

  public static String getUsername(String key) {
    Prefs.selectFile(key);

    return Prefs.getString(EXTRA_HELD_JOB_USERNAME, "");
  }

  private static String findServiceUserId(Context context) {
    String userId;

    // Returns the user id of the first TYPE_LSP_PREMISE or TYPE_LSPSAAS provider whose id is
    // non-empty, or "" if there is none.
    for (ServiceProvider provider : ServiceProviderRegistry.getInstance().getProviders(context)) {
      ServiceProvider.ProviderType type = provider.getType();
      if (ServiceProvider.ProviderType.TYPE_LSP_PREMISE == type
          || ServiceProvider.ProviderType.TYPE_LSPSAAS == type) {
        LspsaasService service = (LspsaasService)
            ServiceProviderRegistry.getInstance().getProvider(context, provider.getId());
        userId = service.getUserId();

        if (!TextUtils.isEmpty(userId)) {
          return userId;
        }
      }
    }

    return "";
  }

  /**
   * Get User Id from service
   * @return User ID
   */
  public static String getServiceUserId() {
    long selectedCloudId = DataCenterManager.getCloudId();
    AppContext context = AppContext.getInstance();
    String userId = "";

    // -1 means no cloud is selected, so all providers are searched. If the selected provider is
    // missing, "" is returned without searching.
    if (-1L != selectedCloudId) {
      LspsaasService service = (LspsaasService)
          ServiceProviderRegistry.getInstance().getProvider(context, selectedCloudId);
      if (service != null) {
        userId = service.getUserId();

        if (TextUtils.isEmpty(userId)) {
          userId = findServiceUserId(context);
        }
      }
    } else {
      userId = findServiceUserId(context);
    }

    return userId;
  }

  /**
   * Clears the held job pref values
   */
  public static void clearBriroTiaState() {
    // Only the default file is cleared. Per-key files keep their values.
    Prefs.selectDefault();

    Prefs.remove(EXTRA_HELD_SELECTED_OPTION);
    Prefs.remove(EXTRA_HELD_PREV_OPTION);
    Prefs.remove(EXTRA_HELD_JOB_USERNAME);
    Prefs.remove(EXTRA_HELD_JOB_PIN);
  }

  /**
   * Save the held job options
   */
  public static void saveHoldOptions(String key, String holdOptions) {
    Prefs.selectFile(normalizeKey(key));
    Prefs.putString("HOLD_OPTIONS", holdOptions);
  }
    
  /**
   * Sets pin.
   * 
   * @param pin the pin
   */
  public static void setPin(String pin) {
    Prefs.selectDefault();
        
    Prefs.putString(EXTRA_HELD_JOB_PIN, pin);
  }
    
  public static void setPrevOption(String prevOption) {
    Prefs.selectDefault();
        
    Prefs.putString(EXTRA_HELD_PREV_OPTION, prevOption);
  }

  public static void setSelectedOption(String selectedOption) {
    Prefs.selectDefault();
        
    Prefs.putString(EXTRA_HELD_SELECTED_OPTION, selectedOption);
  }

  /**
   * Sets username.
   * 
   * @param username the username
   */
  public static void setUsername(String username) {
    // Empty usernames are not stored, so any earlier one is kept. A null username throws.
    if (!username.isEmpty()) {
      Prefs.selectDefault();
            
      Prefs.putString(EXTRA_HELD_JOB_USERNAME, username);
    }
  }
    
  public static void switchPrefs(String key) {
    // Values are read from the default file before selectFile switches files. Reading after the
    // switch would copy the key file onto itself.
    String selectedOption = getSelectedOption();
    String username = getUsername();
    String pin = getPin();
        
    // Copy the current held job values into the prefs for the given key
    Prefs.selectFile(key);
    Prefs.putString(EXTRA_HELD_SELECTED_OPTION, selectedOption);
    Prefs.putString(EXTRA_HELD_JOB_USERNAME, username);
    Prefs.putString(EXTRA_HELD_JOB_PIN, pin);
  }
}
