/*
 * Keeps a per-service Java KeyStore in a file whose path is stored in the service row's certchain
 * column. getCertFile reads that path, and when none is stored it creates a random UUID name under
 * the app's files directory, writes it to the row and reads it back. loadKeyStore and saveKeyStore
 * both go through getCertFile, and the file name doubles as the keystore password. initialize
 * clears stored credentials and turns off two capability flags before loading the keystore.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.printer.CredentialStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.UUID;

public class ServiceKeyStore 
	extends KeyStoreManager {

    private ServiceProvider service;

    public ServiceKeyStore(ServiceProvider service) {
        this.service = service;
    }
    
    /**
     * Reads certchain from the last row the service URI returns. A null cursor or no rows yield
     * the empty string, which getCertFile treats as unset.
     */
    private String getCertChain(Context context) {
    	Cursor c = context.getContentResolver().query(service.getServiceUri(context), new String[] { "certchain" }, null, null, null);
    	String certFileName = "";
    	if (null != c) {
    		if (true == c.moveToLast()) {
    			certFileName = c.getString(c.getColumnIndex("certchain"));
    		}
    		// cleanup
    		c.close();
    	}
    	return certFileName;
    }
    
    /**
     * Returns the cert store file, generating and storing a new filename
     * if none is set yet.
     * @param context
     * @throws Exception
     */
    private File getCertFile(Context context) throws Exception {
    	String certFileName = getCertChain(context);
    	// TextUtils.isEmpty covers both an empty string and a null column value. The name is read
    	// back after storing, so the returned file uses the path the provider actually holds.
    	if (TextUtils.isEmpty(certFileName)) {
    		// generate the filename
    		File p = new File(context.getFilesDir(), UUID.randomUUID().toString());
    		storeCertChain(context, p.getPath());
        	certFileName = getCertChain(context);
    	}
    	return new File(certFileName);
    }
    
    private KeyStore openKeyStore(Context context, File certStore) throws Exception {
    	// create the keystore
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

        // The password is the file's own name, the same one saveKeyStore uses, so both must
        // resolve the same file. A file that does not exist yet gives an empty keystore instead of
        // an error.
        if (certStore.exists()) {
        	// open existing keystore
        	FileInputStream fis = new FileInputStream(certStore);
        	ks.load(fis, certStore.getName().toCharArray());
        	fis.close();
        } else {
        	ks.load(null, certStore.getName().toCharArray());
        }
        
        return ks;
    }
    
    private void storeCertChain(Context context, String fName) throws Exception {
		// create the container
		ContentValues certValues = new ContentValues();
		certValues.put("certchain", fName);
		// store the information
		if (1 != context.getContentResolver().update(service.getServiceUri(context), certValues, null, null)) {
			throw new Exception();
		}
    }
    
	/**
	 * The service is reloaded before the two flags are cleared, so update2 receives the freshly
	 * loaded values with only those flags changed. The keystore returned by loadKeyStore is
	 * dropped; the call makes sure a cert file name is stored.
	 */
	@Override
	public void initialize(Context context) throws Exception {
    	// clear current credentials
    	CredentialStore.clearCredentials(context, service.getServiceUri(context));
    	CredentialStore.clear(context);
    	
    	// reload this service
    	service.getBinder().load(context);
    	// disable cloud services and print release
    	service.getCapabilities().getEditor().setSupportsCloudServices(false);
    	service.getCapabilities().getEditor().setSupportsPrintRelease(false);
    	// update this service
    	service.getBinder().update2(context);
    	
    	// establish and load the keystore
    	loadKeyStore(context);
	}
	
	@Override
	public void saveKeyStore(Context context, KeyStore ks) throws Exception {
		// generate the filename
		File certStore = getCertFile(context);

		// store to the filesystem
    	FileOutputStream fos = new FileOutputStream(certStore);
    	ks.store(fos, certStore.getName().toCharArray());
    	fos.close();
	}
	
	@Override
	public boolean isReady(Context context) {
		// Any exception from the credential lookup counts as not ready rather than propagating.
		boolean result = false;
		try {
			result = CredentialStore.hasCredentials(context, service.getServiceUri(context));
		} catch (Exception e) { }
		return result;
	}

	@Override
	public KeyStore loadKeyStore(Context context) 
		throws Exception {
		return openKeyStore(context, getCertFile(context));
	}
}
