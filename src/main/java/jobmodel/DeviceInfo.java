/*
 * Gson writes these fields under the annotated keys; type and osName start as fixed strings, while
 * version, osVersion and model stay null because no setter is declared here.
 */
package jobmodel;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo
{
    @SerializedName("type")
    private String deviceType = "mobile";

    @SerializedName("version")
    private String appVersion = null;

    @SerializedName("osName")
    private String osName = "android";

    @SerializedName("osVersion")
    private String osVersion = null;

    @SerializedName("model")
    private String model = null;
}
