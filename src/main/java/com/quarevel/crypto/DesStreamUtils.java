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
    private static Cipher createCipher(String keyText, int mode) {
        Cipher cipher = null;
        
        try {
            byte[] keyBytes = keyText.getBytes();
            
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(desKeySpec);
            
            cipher = Cipher.getInstance("DES");

            // Initialization
            cipher.init(mode, key);

        } catch (Exception ex) { 
            ex.printStackTrace();
        }

        return cipher;
    }
    
    public static String decryptToString(InputStream is) {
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
