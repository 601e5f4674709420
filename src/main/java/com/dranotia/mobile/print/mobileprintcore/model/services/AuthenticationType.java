/*
 * Three authentication modes: Federated, OAuth2 or none.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

public enum AuthenticationType
{
    Federated,
    OAuth2,
    None
}
