package app.printer;

import android.content.Context;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import prefs.Prefs;

public class AuthHelper
{
    public static void resetProviderIfMatch(long id)
    {
        Prefs.providerStore();
        // -1 stands for no stored id, so a caller passing -1 also matches and clears the store.
        long current_id = Prefs.getLong("lspProviderId", -1L);
        if(id == current_id) {
            Prefs.providerStore();
            Prefs.clear();
        }
    }

    public static String buildAuthorizeUrl(String urlParameters)
    {
        String authurl = getIdpGateway() + "/oauth/authorize?response_type=code&client_id=YOUR_CLIENT_ID&" + urlParameters;
        Prefs.settingsStore();
        String paid_auth_url = Prefs.getString("auth-url", "");

        // A non-blank stored "auth-url" replaces the whole URL, so urlParameters are dropped in
        // that case.
        if(paid_auth_url != null && !paid_auth_url.trim().isEmpty())
            authurl = paid_auth_url;

        return authurl;
    }

    public static String getIdpGateway()
    {
        Prefs.settingsStore();
        String idpGw = Prefs.getString("idp-gateway", "NOT_FOUND");

        // NOT_FOUND marks a missing entry; only the fallback value is lowercased, not a stored
        // one.
        if(idpGw.equals("NOT_FOUND"))
        {
            Prefs.settingsStore();
            idpGw = Prefs.getString("DATA_CENTER_IDP_GATEWAY", "https://idp.cloud.example").toLowerCase();
        }

        if (idpGw.contains("http://"))
        {
            idpGw = idpGw.replace("http://", "https://");
        }

        if (!idpGw.contains("https://"))
        {
            idpGw = "https://" + idpGw;
        }

        return idpGw;
    }

    public static String getApiGateway()
    {
        Prefs.settingsStore();
        String apiGw = Prefs.getString("api-gateway", "NOT_FOUND");

        if(apiGw.equals("NOT_FOUND"))
        {
            Prefs.settingsStore();
            apiGw = Prefs.getString("DATA_CENTER_API_GATEWAY", "https://api.cloud.example").toLowerCase();
        }

        if (apiGw.contains("http://"))
        {
            apiGw = apiGw.replace("http://", "https://");
        }

        if (!apiGw.contains("https://"))
        {
            apiGw = "https://" + apiGw;
        }

        if(!apiGw.contains("/identity-gateway"))
        {
            apiGw += "/identity-gateway";
        }

        return apiGw;
    }

    public static String getAuthType(Context ctx,LspsaasService provider)
    {
        String result = "AUTH_TYPE_INVALID";

        // The version check comes first, so versions 1.0 and 1.1 get LSP SSO whatever the provider
        // type. A null version or any other exception leaves AUTH_TYPE_INVALID, as does a type
        // matching neither branch.
        try
        {
            // Versions 1.0 and 1.1 use LSP SSO
            if(provider.getCurrentVersion().equals("1.0") || provider.getCurrentVersion().equals("1.1"))
            {
                result="AUTH_TYPE_LSP_SSO";
            }
            else if (provider.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE)
            {
                String packageName = ctx.getApplicationContext().getPackageName();
                // On premise, the authorization code flow needs both a plugin package and a
                // non-empty SSO URL; otherwise the password flow is used.
                if(!packageName.contains("plugin") ||
                        AppConfig.Sso.ssoUrl.isEmpty())
                {
                    result="AUTH_TYPE_OAUTH2_PASSWORD";
                }
                else
                    result="AUTH_TYPE_OAUTH2_AUTHORIZATION_CODE";
            }
            else if (provider.getType() == ServiceProvider.ProviderType.TYPE_LSPSAAS)
            {
                result="AUTH_TYPE_OAUTH2_AUTHORIZATION_CODE";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static String getAuthHeader(LspsaasService provider,String token)
    {
        String result;

        // Only LSPSAAS providers get the "Bearer " prefix; all others send the token as is.
        if(provider.getType() == ServiceProvider.ProviderType.TYPE_LSPSAAS)
        {
            result = "Bearer " + token;
        }
        else
        {
            result = token;
        }

        return result;
    }
}
