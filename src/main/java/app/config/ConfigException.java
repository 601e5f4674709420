/*
 * Checked exception that carries a message plus a separate detail string, returned by getDetail.
 */
package app.config;

public class ConfigException extends Exception
{
   private String detail;

   public ConfigException(String msg, String details)
   {
      super(msg);
      detail = details;
   }

   public String getDetail()
   {
      return detail;
   }

}
