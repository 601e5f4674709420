/*
 * Builds a ConfigData model from one of two sources: an XML stream through parse, or a Bundle of
 * managed-configuration keys through parseBundle. Each entry point first replaces the shared
 * config field with a fresh ConfigData, so every call returns a separate object. The XML path is a
 * recursive-descent pull parser: readConfig hands each section's start tag to a reader. That
 * reader consumes tags up to its own end tag and skips unknown elements with skipElement. The
 * Bundle path sorts keys with categorizeKey and normalizes values per key. It builds providers
 * from per-provider keys or from a packed list string, and a eula entry in either source also sets
 * a preference flag.
 */
package app.config;

import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import configmodel.BehaviorEntry;
import configmodel.CloudEntry;
import configmodel.ConfigData;
import configmodel.FlagEntry;
import configmodel.NetworkEntry;
import configmodel.PremiseEntry;
import configmodel.ProviderKey;
import configmodel.SaasEntry;
import configmodel.SettingsEntry;

import prefs.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigParser
{
   private ConfigData config = null;
   private static final String namespace = null;

   // Maps a managed-configuration key to the config section it belongs to.
   private String categorizeKey(String key)
   {
      // The order of tests matters. A key containing "supports" is a setting even if it also holds
      // "address" or "-port", and "add-providers" is a setting although it contains "providers".
      // Exact port names are tried before the generic "-port" rule: "web-port" matches by name,
      // and "foo-port" reaches the last test and is still network. Keys that match nothing give an
      // empty string, and parseBundle ignores them.
      if(key.contains("supports") ||
              key.equalsIgnoreCase("add-providers") ||
              key.equalsIgnoreCase("delete-providers") ||
              key.equalsIgnoreCase("eula") ||
              key.equalsIgnoreCase("terms-of-use") ||
              key.equalsIgnoreCase("easy-saas") ||
              key.equalsIgnoreCase("quick-print-release") ||
              key.equalsIgnoreCase("quick-print-release-type") ||
              key.equalsIgnoreCase("ignore-printer-state") ||
              key.equalsIgnoreCase("allow-cert-issuers") ||
              key.equalsIgnoreCase("hide-logout") ||
              key.equalsIgnoreCase("show-new-app-screen-banner") ||
              key.equalsIgnoreCase("enable-log"))
         return "settings";
      else if(key.equalsIgnoreCase("import-configList"))
         return "behavior";
      else if(key.equalsIgnoreCase("direct-printing-port") ||
              key.equalsIgnoreCase("premise-server-ssl-port") ||
              key.equalsIgnoreCase("secure-print-release-port") ||
              key.equalsIgnoreCase("printer-capabilities-data-port") ||
              key.equalsIgnoreCase("web-port"))
         return "network";
      else if(key.equalsIgnoreCase("api-gateway") ||
              key.equalsIgnoreCase("idp-gateway") ||
              key.equalsIgnoreCase("lpm-gateway") ||
              key.equalsIgnoreCase("auth-url"))
         return "saas-server-config";
      else if(key.equalsIgnoreCase("sso-url") ||
              key.equalsIgnoreCase("sso-client-id") ||
              key.equalsIgnoreCase("sso-resource"))
         return "premise-server-config";
      else if(key.equalsIgnoreCase("data-center"))
         return "cloud-config";
      else if(key.contains("address") ||
              key.contains("type-") ||
              key.contains("auto-discover") ||
              key.contains("providers"))
         return "provider";
      else if(key.contains("-port"))
         return "network";
      else
         return "";
   }

   // Collects the address, type and auto-discover values stored under "<field>-<provider>" keys.
   private HashMap<String, String> readProviderFields(String provider, Bundle bundle)
   {
      HashMap<String, String> props = new HashMap<String, String>();
      String strKey = "address-" + provider;
      // Without an address key the map stays empty and parseBundle skips that provider. When the
      // type or auto-discover key is absent, that field defaults to an empty string.
      if(bundle.containsKey(strKey))
      {
         props.put("address", bundle.getString(strKey));

         strKey = "type-" + provider;
         String strAutoKey = "auto-discover-" + provider;
         if(bundle.containsKey(strKey))
            props.put("providerType", bundle.getString(strKey));
         else
            props.put("providerType", "");

         if(bundle.containsKey(strAutoKey))
            props.put("auto-discover", bundle.getString(strAutoKey));
         else
            props.put("auto-discover", "");
      }
      return props;
   }

   // Parses a "key=value,key=value;..." list of providers.
   private ArrayList<ProviderKey> parseProviderList(String str)
   {
      ArrayList<ProviderKey> providers = new ArrayList<>();
      str = str.trim();
      // Example: "name=A,address=host1,type=printer; address=host2" gives two providers. One is A
      // at host1 with type printer; the other is named host2 with an empty type and auto-discover
      // off. Entries without an address are dropped.
      String[] providerList = str.split(";");

      for(String provider : providerList)
      {
         provider = provider.trim();
         String[] fields = provider.split(",");
         ProviderKey p = new ProviderKey();
         String address = "";
         String type = "";
         String name = "";
         String autoDiscover = "";
         for(String s : fields)
         {
            // The field word is the text before "=", so a value such as "address=typeX" is still
            // matched as an address. Because contains is used, a field with spaces around it, such
            // as " address", still matches.
            String field = s.indexOf('=') >= 0 ? s.substring(0, s.indexOf('=')) : s;
            if(field.contains("name"))
            {
               name = extractValue(s, "name");
            }
            else if(field.contains("address"))
            {
               address = extractValue(s, "address");
            }
            else if(field.contains("type"))
            {
               type = extractValue(s, "type");
            }
            else if(field.contains("auto-discover"))
            {
               autoDiscover = extractValue(s, "auto-discover");
            }
         }
         if(!address.isEmpty())
         {
            p.setAddress(address);
            String validType = "";
            // Any type other than these three is stored as an empty string.
            if(type.equals("printer") || type.equals("server") || type.equals("server-premise"))
               validType = type;
            if(autoDiscover.isEmpty())
            {
               p.setAutoDiscover(false);
            }
            else
            {
               // Boolean.valueOf gives true only for "true" in any letter case; any other text
               // turns auto-discovery off.
               p.setAutoDiscover(Boolean.valueOf(autoDiscover));
            }
            if(!name.isEmpty())
            {
               p.setName(name);
            }
            else
            {
               p.setName(address);
            }
            p.setType(validType);
            providers.add(p);
         }
      }
      return providers;
   }

   private String extractValue(String key, String context)
   {
      key = key.trim();
      // The value is everything after the first "="; without one, the field word and any "=" are
      // removed.
      int eq = key.indexOf('=');
      if(eq >= 0)
         return key.substring(eq + 1).trim();
      key = key.replace(context, "");
      key = key.trim();
      key = key.replace("=", "");
      key = key.trim();
      return key;
   }

   private void readBehavior(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      parser.require(XmlPullParser.START_TAG, namespace, "behavior");
      // Each child element becomes one entry named by its tag. readElementText consumes each
      // child's end tag, so the next END_TAG seen here is the one for behavior and ends the loop.
      while(parser.next() != XmlPullParser.END_TAG)
      {
         if(parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }
         String key = parser.getName();

         BehaviorEntry b = new BehaviorEntry(key, readElementText(parser, key));
         config.addBehavior(b);
      }
   }

   private void readCloudConfig(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      parser.require(XmlPullParser.START_TAG, namespace, "cloud-config");
      while(parser.next() != XmlPullParser.END_TAG)
      {
         if(parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }
         String key = parser.getName();
         // Only data-center is kept; other children are skipped together with their contents.
         if(key.equals("data-center"))
         {
            CloudEntry dc = new CloudEntry(key, readElementText(parser, key));
            config.addCloudConfig(dc);
         }
         else
         {
            skipElement(parser);
         }
      }
   }

   private void readConfig(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      parser.require(XmlPullParser.START_TAG, namespace, "config");
      // Unlike the section readers, this loop runs until END_DOCUMENT, so the closing config tag
      // is passed over instead of ending the loop.
      while(parser.next() != XmlPullParser.END_DOCUMENT)
      {
         Log.d("###","readConfig");
         if(parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }
         String name = parser.getName();
         if(name.equals("providers"))
         {
            readProviders(parser);
         }
         else if(name.equals("settings"))
         {
            readSettings(parser);
         }
         else if(name.equals("behavior"))
         {
            readBehavior(parser);
         }
         else if(name.equals("network"))
         {
            readNetwork(parser);
         }
         else if(name.equals("_internalUseOnlyDebug"))
         {
            readInternalDebug(parser);
         }
         else if (name.equals("saas-server-config"))
         {
            readSaasConfig(parser);
         }
         else if (name.equals("cloud-config"))
         {
            readCloudConfig(parser);
         }
         else if(name.equals("premise-server-config"))
         {
            readPremiseServerConfig(parser);
         }
         else
         {
            skipElement(parser);
         }
      }
   }

   private void readInternalDebug(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      Log.d("JOM", "readInternalDebug");
      parser.require(XmlPullParser.START_TAG, namespace, "_internalUseOnlyDebug");
      while(parser.next() != XmlPullParser.END_TAG)
      {
         if(parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }
         String key = parser.getName();

         // Debug children are stored as flag entries with their trimmed text, without checking
         // their names.
         FlagEntry b = new FlagEntry(key, readElementText(parser, key));
         config.addDebugEntry(b);
      }
   }

   private void readNetwork(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      parser.require(XmlPullParser.START_TAG, namespace, "network");
      while(parser.next() != XmlPullParser.END_TAG)
      {
         if(parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }
         // Network values are stored as raw text; nothing here checks that they are numbers.
         String key = parser.getName();

         NetworkEntry b = new NetworkEntry(key, readElementText(parser, key));
         config.addNetwork(b);
      }
      Log.d("JOM", "readNetwork");
   }

   private void readPremiseServerConfig(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      parser.require(XmlPullParser.START_TAG, namespace, "premise-server-config");
      while(parser.next() != XmlPullParser.END_TAG)
      {
         if(parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }
         String key = parser.getName();

         // Only the three single sign-on keys are kept; other children are skipped.
         if(key.equals("sso-url") || key.equals("sso-client-id") || key.equals("sso-resource"))
         {
            PremiseEntry val = new PremiseEntry(key, readElementText(parser, key));
            config.addPremiseServerConfig(val);
         }
         else
         {
            skipElement(parser);
         }
      }
   }

   private ProviderKey readProvider(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      Log.d("JOM", "readEntry");
      parser.require(XmlPullParser.START_TAG, namespace, "provider");
      ProviderKey key = new ProviderKey();
      while(parser.next() != XmlPullParser.END_TAG)
      {
         if(parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }

         String name = parser.getName();
         if(name.equals("name"))
         {
            String str = readElementText(parser, "name");
            Log.d("JOM","provider name: " + str);
            key.setName(str);
         }
         else if(name.equals("address"))
         {
            String str = readElementText(parser, "address");
            Log.d("JOM","provider address: " + str);
            key.setAddress(str);
         }
         else if(name.equals("providerType"))
         {
            String str = readElementText(parser, "providerType");
            Log.d("JOM","provider type: " + str);
            key.setType(str);
         }
         else if(name.equals("auto-discover"))
         {
            String str = readElementText(parser, "auto-discover");
            Log.d("JOM", "provider auto discovery: " + str);
            // Blank or missing text turns auto-discovery off; otherwise only "true", in any case,
            // turns it on.
            String sub = str.trim().toLowerCase();
            if(sub.isEmpty())
            {
               key.setAutoDiscover(false);
            }
            else
            {
               key.setAutoDiscover(Boolean.valueOf(sub));
            }
         }
         else
         {
            skipElement(parser);
         }
      }

      // A null or empty name takes the address, and a missing type becomes an empty string. A
      // provider without an address returns null, and readProviders leaves it out. Unlike the
      // Bundle path, the XML type is not limited to the three known values.
      String name = key.getName();
      String address = key.getAddress();
      String type = key.getType();
      if(null == name && null != address && !address.isEmpty()) key.setName(address);
      if(null != name && name.isEmpty() && null != address && !address.isEmpty()) key.setName(address);
      if(null == type) key.setType("");

      if(null == key.getAddress() || key.getAddress().isEmpty()) return null;
      
      return key;
   }

   private void readProviders(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      Log.d("JOM", "readProvider");
      parser.require(XmlPullParser.START_TAG, namespace, "providers");
      while(parser.next() != XmlPullParser.END_TAG)
      {
         if(parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }
         String name = parser.getName();
         if(name.equals("provider"))
         {
            ProviderKey entry = readProvider(parser);
            // Providers that readProvider rejected for lacking an address come back as null and
            // are not added.
            if(null != entry) config.addProvider(entry);
         }
         else
         {
            skipElement(parser);
         }
      }
   }

   private void readSaasConfig(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      Log.d("JOM", "readSaasConfig");
      parser.require(XmlPullParser.START_TAG, namespace, "saas-server-config");
      while(parser.next() != XmlPullParser.END_TAG)
      {
         if(parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }
         String name = parser.getName();
         if(name.equals("idp-gateway") ||
            name.equals("lpm-gateway") ||
            name.equals("api-gateway") ||
            name.equals("auth-url"))
         {
            SaasEntry val = new SaasEntry(name, readElementText(parser, name));
            config.addSaasConfig(val);
         }
         else
         {
            skipElement(parser);
         }
      }
   }

   private void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      Log.d("JOM", "readSettings");
      parser.require(XmlPullParser.START_TAG, namespace, "settings");
      while(parser.next() != XmlPullParser.END_TAG)
      {
         if(parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }
         String key = parser.getName();

         SettingsEntry s = new SettingsEntry(key, readElementText(parser, key));
         config.addSetting(s);

         // A eula setting from the file sets IS_EULA_FROM_CONFIG just as parseBundle does.
         // initDefault is called before each write.
         if(key.equals("eula"))
         {
            Prefs.initDefault();
            Prefs.putBoolean("IS_EULA_FROM_CONFIG", true);
         }
      }
   }

   private String readText(XmlPullParser parser) throws IOException, XmlPullParserException
   {
      String result = "";
      // An empty element gives END_TAG here, so the result stays empty and the parser already sits
      // on the end tag that readElementText requires. When there is text, nextTag moves on to that
      // end tag.
      if(parser.next() == XmlPullParser.TEXT)
      {
         result = parser.getText().trim();
         parser.nextTag();
      }
      return result;
   }

   private String readElementText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException
   {
      // The parser must sit on the named start tag, and it is left on the matching end tag so the
      // caller's loop continues from there. An element holding child elements fails the second
      // require with an XmlPullParserException.
      parser.require(XmlPullParser.START_TAG, namespace, tag);
      String result = readText(parser);
      parser.require(XmlPullParser.END_TAG, namespace, tag);
      return result;
   }

   // Skips the current element together with all of its children.
   private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      if(parser.getEventType() != XmlPullParser.START_TAG)
      {
         throw new IllegalStateException();
      }
      // Depth counts open elements. For <a><b/></a> it goes 1, then 2 at b, 1 at b's end and 0 at
      // a's end, leaving the parser on a's end tag.
      int depth = 1;
      while(depth != 0)
      {
         switch (parser.next())
         {
            case XmlPullParser.END_TAG:
               --depth;
               break;
            case XmlPullParser.START_TAG:
               ++depth;
               break;
         }
      }
   }

   public ConfigData parseBundle(Bundle extras)
   {
      Set<String> keys = extras.keySet();
      Iterator<String> iter = keys.iterator();
      String key = "";
      String value = "";
      String category = "";
      config = new ConfigData();
      while(iter.hasNext())
      {
         key = iter.next();
         category = categorizeKey(key);
         value = extras.getString(key);
         // Null values become empty strings, so the string tests below never see null.
         if(value == null)
            value = "";

         if(category.equals("settings"))
         {
            // Flag settings are forced to boolean text. "supports" keys and the five named below
            // become "true" unless the value is "true" or "false" in any case.
            // quick-print-release, ignore-printer-state and hide-logout become "false" instead.
            // For example, supports-x="yes" is stored as "true". These name checks use exact case.
            if(key.contains("supports"))
            {
               if(!isBooleanString(value))
               {
                  value = "true";
               }
            }
            else if (key.equals("easy-saas") || key.equals("add-providers")
                    || key.equals("delete-providers")
                    || key.equals("show-new-app-screen-banner")
                    || key.equals("enable-log"))
            {
               if(!isBooleanString(value))
               {
                  value = "true";
               }
            }
            else if (key.equals("quick-print-release")
                    || key.equals("ignore-printer-state")
                    || key.equals("hide-logout"))
            {
               if(!isBooleanString(value))
               {
                  value = "false";
               }
            }
            else if(key.equals("terms-of-use"))
            {
               // Any other terms-of-use value falls back to user_choice.
               if(!value.equals("accept") && !value.equals("decline")
                  && !value.equals("user_choice"))
               {
                  value = "user_choice";
               }
            }
            else if(key.equals("eula"))
            {
               Prefs.initDefault();
               Prefs.putBoolean("IS_EULA_FROM_CONFIG", true);
            }

            SettingsEntry s = new SettingsEntry(key, value);
            config.addSetting(s);
         }
         else if(category.equals("behavior"))
         {
            if(key.equals("import-configList"))
            {
               // Unknown import modes fall back to merge.
               if(!value.equals("use_config") && !value.equals("merge")
                  && !value.equals("reset_all"))
               {
                  value = "merge";
               }
            }
            BehaviorEntry s = new BehaviorEntry(key, value);
            config.addBehavior(s);
         }
         else if(category.equals("network"))
         {
            NetworkEntry s = new NetworkEntry(key, value);
            config.addNetwork(s);
         }
         else if(category.equals("saas-server-config"))
         {
            // Empty server URLs are dropped, while network and cloud values are kept even when
            // empty.
            if(!value.isEmpty())
            {
               SaasEntry s = new SaasEntry(key, value);
               config.addSaasConfig(s);
            }
         }
         else if(category.equals("premise-server-config"))
         {
            if(!value.isEmpty())
            {
               PremiseEntry s = new PremiseEntry(key, value);
               config.addPremiseServerConfig(s);
            }
         }
         else if(category.equals("cloud-config"))
         {
            CloudEntry s = new CloudEntry(key, value);
            config.addCloudConfig(s);
         }
         else if(category.equals("provider"))
         {
            if(key.contains("address"))
            {
               // Example: "address-office" gives provider "office"; a key like "address-a-b" uses
               // "a-b", and the name is this text, not the address.
               String[] tokens = key.split("-");
               // A key with no hyphen, such as plain "address", names no provider and is skipped.
               if(tokens.length > 1)
               {
                  String provider = key.substring(key.indexOf('-') + 1);
                  HashMap<String, String> props = readProviderFields(provider, extras);

                  ProviderKey p = new ProviderKey();
                  String s = props.get("address");
                  if(null != s && !s.isEmpty())
                  {
                     p.setAddress(s);
                     String st = "";
                     s = props.get("providerType");
                     // The type is kept only if it is one of the three known values, as in
                     // parseProviderList.
                     if(s.equals("printer") || s.equals("server") || s.equals("server-premise"))
                        st = s;
                     String auto = props.get("auto-discover");
                     if(auto == null) auto = "";
                     auto = auto.trim().toLowerCase();
                     if(auto.isEmpty())
                     {
                        p.setAutoDiscover(false);
                     }
                     else
                     {
                        p.setAutoDiscover(Boolean.valueOf(auto));
                     }
                     p.setName(provider);
                     p.setType(st);

                     config.addProvider(p);
                  }
               }
            }
            else if(key.contains("providers"))
            {
               ArrayList<ProviderKey> providers = parseProviderList(value);
               for(ProviderKey provider : providers)
               {
                  config.addProvider(provider);
               }
            }
         }
      }
      Log.d("A4Work", config.getEntries().toString());
      return config;
   }

   public ConfigData parse(InputStream in) throws XmlPullParserException, IOException
   {
      try
      {
         config = new ConfigData();
         XmlPullParser parser = Xml.newPullParser();
         // A null encoding lets the parser detect the encoding from the document.
         parser.setInput(in, null);
         // nextTag moves to the root start tag, which readConfig then requires to be config.
         parser.nextTag();
         readConfig(parser);

         return config;
      }
      finally
      {
         // The stream is closed whether parsing succeeds or throws, so callers must not reuse it.
         in.close();
      }
   }

   private boolean isBooleanString(String boolStr)
   {
      // The check ignores case, so "TRUE" passes and is stored as written.
      return (boolStr.toLowerCase().equals("true") || boolStr.toLowerCase().equals("false"));
   }
}
