/*
 * String helpers that normalize a URL by trimming it and then adding a trailing slash or forcing
 * an https scheme.
 */
package app.url;

import android.text.TextUtils;

public class UrlUtils {
    
	public static String withTrailingSlash(String url)
    {
        // Null or empty input is returned as is; " a.com " becomes "a.com/".
        if (TextUtils.isEmpty(url)) return url;
        
        url = url.trim();
        if (url.isEmpty()) return url;
        
        int finalCharIndex = url.length() - 1;
        String finalChar = url.substring(finalCharIndex);
        
        if (!finalChar.equals("/"))
        {
             url += "/";
        }
        
        return url;
    }
    
    public static String toHttpsUrl(String address)
    {
        if (TextUtils.isEmpty(address)) return address;
        
        address = address.trim();
        if (address.regionMatches(true, 0, "http://", 0, 7))
        {
             address = "https://" + address.substring(7);
        }
        if (!address.regionMatches(true, 0, "https://", 0, 8))
        {
             address = "https://" + address;
        }
        
        return address;
    }
}
