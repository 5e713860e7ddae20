package com.quarevel.crypto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesStreamUtils {

    /**
     * @return cipher initialised with the given key and mode, or null on failure.
     */
    private static Cipher createCipher(String bypassKey, int mode) {
        Cipher oCipher = null;
        
        try {
            byte[] bytesPass = bypassKey.getBytes();
            
            DESKeySpec desKeySpec = new DESKeySpec(bytesPass);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(desKeySpec);
            
            oCipher = Cipher.getInstance("DES");

            // Initialization
            oCipher.init(mode, key);

        } catch (Exception ex) { 
            ex.printStackTrace();
        }

        return oCipher;
    }
    
    public static String decryptToString(InputStream is) {
        ArrayList<String> rid = new ArrayList<String>(50);
        // The input is closed on every path, also when a read fails.
        try (InputStream input = is) {
            Cipher cipher = createCipher("YOUR_KEY", Cipher.DECRYPT_MODE);
            final CipherInputStream cipherInputStream =
                    new CipherInputStream(is, cipher);
            // A fixed buffer: available() may be 0 before the stream ends, and a 0-byte read never
            // reaches the end.
            byte[] bytes = new byte[8192];
            // Collect all bytes first so multi-byte characters are not split between reads
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            int n = 0;
            while (-1 != (n = cipherInputStream.read(bytes))) {
                content.write(bytes, 0, n);
            }
            cipherInputStream.close();
            is.close();
            return content.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
