/*
 * Abstract contract for preparing, checking, loading and saving a java.security.KeyStore, each
 * call taking an Android Context; subclasses decide the storage.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.Context;

import java.security.KeyStore;

public abstract class KeyStoreManager
{
   public abstract void initialize(Context context) throws Exception;
   
   public abstract boolean isReady(Context context);
   
   public abstract KeyStore loadKeyStore(Context context) throws Exception;
   
   public abstract void saveKeyStore(Context context, KeyStore keyStore) throws Exception;
}
