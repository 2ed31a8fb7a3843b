package id.co.raltatec.android.payment.google;

import android.util.Base64;

import id.co.raltatec.android.common.NLog;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies purchase signatures on the device.
 */
public final class GoogleWalletSignatureVerification {
    /**
     * Verifies that the data was signed with the given signature. The SHA-1
     * hash of the data is signed with the RSA algorithm. A null or empty
     * signature is rejected.
     * 
     * @param base64PublicKey
     *            the base64-encoded public key to use for verifying.
     * @param signedData
     *            the signed string (signed, not encrypted)
     * @param signature
     *            the signature for the data, signed with the private key
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) {
        
    		// Stays false on every failure path; only a fully verified signature sets it true.
    		boolean bResult = false;
    	
    		// Null data returns false without any logging.
    		if(signedData != null) {
		        if (signature != null && signature.length() > 0){
		            NLog.d("GoogleWalletSignatureVerification", String.format("Verifying signature %s for %s...",signature, signedData)); 
		
		            // A key that cannot be parsed yields null, and verification fails instead of
		            // throwing.
		            PublicKey key = generatePublicKey(base64PublicKey);
		            if (key == null) {
		                NLog.e("GoogleWalletSignatureVerification", "The public key is invalid.");
		                return bResult;
		            }
		
		            if (!verifySignedData(key, signedData, signature)) {
		                NLog.d("GoogleWalletSignatureVerification", "Signature verification failed.");
		                return bResult;
		            }
		        }
		        else {
		            //A missing signature cannot be verified
		            NLog.d("GoogleWalletSignatureVerification", "The signature is null or empty.");
		            return bResult;
		        }
		
		        // Reached only when the signature was present and matched.
		        NLog.d("GoogleWalletSignatureVerification", "Signature verification succeeded");
	        
	        	bResult = true;
    		}
        
        return bResult;
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     * 
     * @param encodedPublicKey
     *            Base64-encoded public key
     * @throws IllegalArgumentException
     *             if encodedPublicKey is invalid
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) {
        PublicKey publicKey = null;
        
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which is not caught here
            // and reaches the caller.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key must be X.509 SubjectPublicKeyInfo DER, the form Base64-encoded RSA public
            // keys take.
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            NLog.e("GoogleWalletSignatureVerification", e.getMessage(), e);
        } catch (InvalidKeySpecException e) {
            NLog.e("GoogleWalletSignatureVerification", e.getMessage(), e);
        }
        
        return publicKey;
    }

    /**
     * Verifies that the given signature matches the computed signature on the
     * data. Returns true if the data is correctly signed.
     * 
     * @param publicKey
     *            public key to verify with
     * @param signedData
     *            signed data
     * @param signature
     *            base64-encoded signature
     * @return true if the data and signature match
     */
    private static boolean verifySignedData(PublicKey publicKey, String signedData, String signature) {
        boolean bResult = false;
                
        try {        
	        Signature sig = Signature.getInstance("SHA1withRSA");
	        sig.initVerify(publicKey);
	        // Uses the platform default charset. On Android this is UTF-8, which must match the
	        // bytes that were signed.
	        sig.update(signedData.getBytes());
	        
	        // A malformed Base64 signature throws IllegalArgumentException, which these catches do
	        // not handle.
	        byte[] signatureData = Base64.decode(signature, Base64.DEFAULT); 
	        
	        // A mismatch leaves bResult false, just as any caught exception does.
	        if (sig.verify(signatureData)){
	        	bResult = true;
	        } 
        } catch (NoSuchAlgorithmException e) {
            NLog.e("GoogleWalletSignatureVerification", e.getMessage(), e);
        } catch (InvalidKeyException e) {
        	NLog.e("GoogleWalletSignatureVerification", e.getMessage(), e);
        } catch (SignatureException e) {
        	NLog.e("GoogleWalletSignatureVerification", e.getMessage(), e);
        }
        
        return bResult;
    }
}
