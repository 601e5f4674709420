/*
 * Finds a configuration file in external storage and tells whether its contents changed since the
 * last check, by comparing an MD5 digest with one saved in internal storage. One instance is built
 * from the first Context given to getInstance. Its constructor fills static fields that every
 * other method reads, so getInstance must run before the file, URI or hash is used. syncConfigHash
 * hashes the file with computeMd5 and reads the previous hex digest with readStoredHash. It writes
 * the new digest with writeStoredHash when none was saved or the two differ.
 */
package app.config;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class ConfigFileStore
{
   private static ConfigFileStore instance = null;
   private static File configFile = null;
   private static File md5File = null;
   private static File externalDir = null;
   private static Context context = null;
   private static String externalPath = null;

   private ConfigFileStore(Context c)
   {
      context = c;
      // From API level 30 (R) the app-specific external files directory is used. Earlier versions
      // build a folder named after the package under the shared external storage root, and mkdirs
      // creates it when absent.
      if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
      {
         externalDir = context.getExternalFilesDir(null);
      }
      else
      {
         externalDir = Environment.getExternalStorageDirectory();
         externalPath = externalDir.toString() + "/Acme/" + c.getPackageName();
         externalDir = new File(externalPath);
         externalDir.mkdirs();
      }

      configFile = new File(externalDir, "lxmobileprint.lmpcf");

      // The saved digest lives in internal app storage, apart from the config file's directory.
      md5File = new File(context.getFilesDir(), "config.md5");
   }

   private String toHex(byte[] bytes)
   {
      String hex = "";
      for(int i = 0; i < bytes.length; i++)
      {
         int b = bytes[i] & 0xFF;
         // Adding 0x100 always gives three hex digits, so substring(1) keeps a zero-padded pair.
         // For example, byte 0x0A becomes "10a", then "0a", and is uppercased to "0A" at the end.
         hex += Integer.toString(b + 0x100, 16).substring(1);
      }
      return hex.toUpperCase();
   }

   private String computeMd5(String file)
   {
      InputStream in = null;
      String digest;
      try
      {
         in = new FileInputStream(file);
         byte[] buffer = new byte[1024];
         MessageDigest md5 = MessageDigest.getInstance("MD5");

         int count = 0;
         // The loop ends when read returns -1 at end of stream; a zero count adds nothing to the
         // digest.
         while(count != -1)
         {
            count = in.read(buffer);
            if(count > 0)
               md5.update(buffer, 0, count);
         }

         digest = toHex(md5.digest());
      }
      catch(Exception e)
      {
         // Any failure, such as a missing file, returns null instead of a digest; the finally
         // block still closes the stream.
         return null;
      }
      finally
      {
         if(in != null)
         {
            try
            {
               in.close();
            }
            catch(Exception ignored)
            {
            }
         }
      }
      return digest;
   }

   private String readStoredHash()
   {
      // Starting from an empty string means a missing or unreadable hash file reads as "no stored
      // hash", which syncConfigHash treats as a first run.
      String result = "";
      FileInputStream fin = null;
      try
      {
         fin = new FileInputStream(md5File.toString());
         byte[] buffer = new byte[fin.available()];
         fin.read(buffer);
         result = new String(buffer);
      }
      catch(Exception ignored)
      {
      }
      finally
      {
         try
         {
            if(fin != null)
            {
               fin.close();
            }
         }
         catch(Exception ignored)
         {
         }
      }
      return result;
   }

   public static ConfigFileStore getInstance(Context context)
   {
      // Only the first caller's Context is kept; later calls return the same instance whatever
      // Context they pass.
      if(instance == null)
         instance = new ConfigFileStore(context);
      return instance;
   }

   private void writeStoredHash(String md5)
   {
      FileOutputStream fout = null;
      try
      {
         try
         {
            fout = context.openFileOutput("config.md5", Context.MODE_PRIVATE);
            fout = new FileOutputStream(md5File);
            fout.write(md5.getBytes());
         }
         catch(Exception e)
         {
            // Any open or write failure surfaces as an unchecked IllegalArgumentException after
            // the finally block has run.
            throw new IllegalArgumentException();
         }
      }
      finally
      {
         try
         {
            if(fout != null)
            {
               fout.close();
            }
         }
         catch(Exception ignored)
         {
         }
      }
   }

   // Returns true when the config file is new or has changed since the stored hash, and stores the new hash.
   public boolean syncConfigHash()
   {
      boolean result = false;
      // A missing or unreadable file returns false and leaves the stored hash untouched.
      if(configFile.exists() && configFile.canRead())
      {
         String current = computeMd5(configFile.toString());
         String last = readStoredHash();
         if(last.isEmpty())
         {
            result = true;
            writeStoredHash(current);
         }
         else if(!current.equalsIgnoreCase(last))
         {
            result = true;
            writeStoredHash(current);
         }
      }
      return result;
   }

   public File getConfigFile()
   {
      return configFile;
   }

   public Uri getConfigUri()
   {
      return Uri.fromFile(getConfigFile());
   }
}
