/*
 * Reads the device's Wi-Fi IPv4 address from WifiManager and returns it as dotted text. It returns
 * null when the manager or the connection info is missing, or when getByAddress rejects the
 * address bytes.
 */
package util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

/**
 * Class for getting the network address
 */
public class WifiAddress {

    /**
     * Gets the WiFi address
     *
     * @return String Wifi address
     */
    public static String getWifiIpAddress() {
        try {
            // The Wi-Fi service is requested from the application context of the shared
            // AppContext.
            WifiManager wifiManager = (WifiManager) AppContext.getInstance().getBaseContext()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Logger.warn("Wifi is not connected");
                return null;
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                Logger.warn("Wifi connection info unavailable");
                return null;
            }
            int ipAddress = wifiInfo.getIpAddress();

            // Convert little-endian to big-endian if needed
            if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                // After the swap, the highest byte of the int holds the first octet. toByteArray
                // puts the highest byte first, and getByAddress reads bytes in that same order.
                ipAddress = Integer.reverseBytes(ipAddress);
            }

            // toByteArray returns the shortest two's-complement form. An address of 0 becomes a
            // one-byte array, which getByAddress rejects with UnknownHostException; the method
            // then logs the error and returns null.
            byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

            String ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
            return ipAddressString;
        } catch (UnknownHostException e) {
            Logger.errorWithException("Unable to get ip address.", e);
            return null;
        }
    }
}
