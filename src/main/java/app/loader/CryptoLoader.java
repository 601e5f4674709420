/*
 * Background loader that encrypts or decrypts, on disk, up to three files named in an ImageParms
 * under "thumbUri", "origFileURL" and "scaledFileURL". loadInBackground picks encrypt or decrypt
 * from the CryptOp given at construction and turns any exception into a false result. Each file is
 * replaced in turn: the output is written beside it, the source is deleted, and the params URI is
 * repointed and saved before the next key.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dranotia.imaging.mobile.activities.ImageParms;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class CryptoLoader extends AsyncTaskLoader<Boolean> {
    private ImageParms params;
    private CryptOp operation;
    private SecretKey key;
    /**
     * Set only by loadInBackground and doubles as the cached result: onStartLoading redelivers
     * true without rerunning, while false (failure, NO_OP or not yet run) triggers a fresh load.
     */
    private boolean success = false;
    public CryptoLoader(Context context, ImageParms parms, CryptOp operation, SecretKey key) {
        super(context);
        this.params = parms;
        this.operation = operation;
        this.key = key;
    }

    private void decrypt() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IOException {
        Log.d("CryptoLoader", "decrypt");
        String uris[] = {"thumbUri", "origFileURL", "scaledFileURL"};

            for (int i = 0; i < uris.length; i++) {
            Uri uri = params.getUri(uris[i]);
            if (null == uri) {
                continue;
            }

            String srcFileName = uri.getPath();
            FileInputStream fis = new FileInputStream(srcFileName);

            // Drops the last four characters, the length of the ".enc" suffix encrypt appends:
            // "/d/thumb.jpg.enc" becomes "/d/thumb.jpg".
            String outFilename = srcFileName.substring(0, srcFileName.length() - 4);
            FileOutputStream fos = new FileOutputStream(outFilename);
            // streaming, so you have to read the IV from the file
            byte[] iv = new byte[16];
            fis.read(iv, 0, iv.length);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The 16 bytes just read become the IV, so the loop below streams only the bytes after
            // them through the cipher.
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

            CipherOutputStream cos = new CipherOutputStream(fos, cipher);

            int read;
            byte[] buffer = new byte[8];
            while ((read = fis.read(buffer)) != -1) {
                cos.write(buffer, 0, read);
            }
            // close() finishes the cipher and writes the final padded block, which flush alone
            // does not. The source is deleted only after that close succeeds.
            cos.flush();
            cos.close();
            fis.close();
            File origFile = new File(srcFileName);
            origFile.delete();
            File encryptedFile = new File(outFilename);
            // Saved per file, so if a later key throws, earlier keys already point at their new
            // files.
            params.setUri(uris[i], Uri.fromFile(encryptedFile));
            params.saveParms();
        }
    }

    private void encrypt() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException, InvalidAlgorithmParameterException {
        Log.d("CryptoLoader", "encrypt");
        String uris[] = {"thumbUri", "origFileURL", "scaledFileURL"};

        for (int i = 0; i < uris.length; i++) {
            Uri uri = params.getUri(uris[i]);
            if (null == uri) {
                continue;
            }

            String srcFileName = uri.getPath();
            FileInputStream fis = new FileInputStream(srcFileName);

            // Output keeps the full source name plus ".enc", e.g. "/d/thumb.jpg" becomes
            // "/d/thumb.jpg.enc".
            String outFilename = srcFileName + ".enc";
            FileOutputStream fos = new FileOutputStream(outFilename);
            // streaming, so you have to write the IV to the file at the beginning

            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

            byte[] iv = new byte[16];
            // A fresh random 16-byte IV per file, one AES block long, so each file gets its own
            // CBC starting vector.
            random.nextBytes(iv);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            cos.write(iv, 0, iv.length); // first write the IV

            int read;
            byte[] buffer = new byte[8];
            // Copies the source 8 bytes at a time; the cipher buffers these and emits whole
            // 16-byte blocks, with PKCS5 padding added at close.
            while ((read = fis.read(buffer)) != -1) {
                cos.write(buffer, 0, read);
            }
            cos.flush();
            cos.close();
            fis.close();
            File origFile = new File(srcFileName);
            origFile.delete();
            File encryptedFile = new File(outFilename);
            params.setUri(uris[i], Uri.fromFile(encryptedFile));
            params.saveParms();
        }
    }

    /**
     * NO_OP makes loadInBackground touch no files and return the current success value.
     */
    public enum CryptOp {
        ENCRYPT_OP,
        DECRYPT_OP,
        NO_OP
    }
    @Override
    public Boolean loadInBackground() {
        Log.d("CryptoLoader", "loadInBackground");
        if (operation == CryptOp.ENCRYPT_OP) {
            try {
                encrypt();
                success = true;
            } catch (Exception e) {
                success = false;
            }

        } else if (operation == CryptOp.DECRYPT_OP) {
            try {
                decrypt();
                success = true;
            } catch (Exception e) {
                success = false;
            }

        }
        return success;
    }

    @Override
    protected void onStartLoading() {
        if (success) {
            deliverResult(success);
        } else {
            forceLoad();
        }
    }
    public String getHandle() {
        return params.getHandle();
    }
    public boolean isSuccess() {
        return success;
    }
}
