package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SListAccount;

import java.io.ByteArrayOutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Saves and loads the encrypted list of shared accounts on external storage
 */
public class SharedSettingsManager {
    /**
     * Fixed name of the account file, read and written under mBaseFolder.
     */
    private static final String KTag = "SharedSettingsManager";
    private final String mSharedAccountFilename = "shared_acc.json";
    /**
     * AES requires the UTF-8 bytes of this key to be 16, 24 or 32 long, or genCipher throws and
     * encrypt/decrypt return null.
     */
    private final String mKey = "PLACEHOLDER_KEY0";
    /**
     * Number of random characters appended after the cipher text; decrypt strips exactly this many
     * bytes, so both sides must use the same value.
     */
    private final int mMaxAddSecurityLen = 16;

    private Context mContext;
    private SupportedPlatforms.Platform mPlatform;
    private String mBaseFolder;

    private static SharedSettingsManager mInstance;
    /**
     * Every character is ASCII, so each suffix character is one UTF-8 byte and the suffix adds
     * exactly mMaxAddSecurityLen bytes.
     */
    private static final char[] mCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@#$%^&*()_-=+<>,.:;|{}[]".toCharArray();

    /**
     * Singleton
     */
    private SharedSettingsManager() {}

    /**
     * Initialize SharedSettingsManager
     * @param aContext Context
     * @excep NullPointerException if the manager failed to initialize.
     */
    private void initL(Context aContext) throws NullPointerException {
        // Null is rejected here, and getInstance turns the exception into a null return.
        if(aContext == null) {
            NLog.d(KTag, "Null context passed to preference manager.");
            throw new NullPointerException("Context is not ready.");
        }
        else if(aContext.getApplicationContext() != mContext){
            mContext = aContext.getApplicationContext();
            mPlatform = ManifestData.getPlatform(mContext);
            // A platform named "Foo" gives the folder "Foo_SDK".
            mBaseFolder = String.format("%s_%s", mPlatform.getName(), "SDK");
        }
    }

    /**
     * Get instance of this object
     * @param aContext Context
     * @return SharedSettingsManager, null if not ready
     */
    public static SharedSettingsManager getInstance(Context aContext) {
        // Returns null for a null context or a failed init; a failed init drops the instance, so
        // the next call starts fresh.
        if(aContext == null) return null;
        if(mInstance == null) mInstance = new SharedSettingsManager();
        try {
            mInstance.initL(aContext);
        } catch(Exception e) {
            NLog.e(KTag, "Failed to initialize shared settings manager.", e);
            mInstance = null;
        }
        return mInstance;
    }

    /**
     * Generate ciphers for enc/dec
     * @param aEncMode Cipher.ENCRYPT_MODE/DECRYPT_MODE
     * @param aKey encryption key
     * @return cipher object
     * @throws Exception if the cipher could not be created
     */
    private Cipher genCipher( int aEncMode, String aKey ) throws Exception  {
        // Encrypt and decrypt must build the same IV, or decryption fails and the file reads as
        // unreadable.
        AlgorithmParameterSpec ivSpec = new IvParameterSpec( new byte[16] );
        Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
        SecretKeySpec keySpec = new SecretKeySpec( aKey.getBytes( "UTF-8" ), "AES" );
        cipher.init( aEncMode, keySpec, ivSpec );
        return cipher;
    }

    /**
     * Encrypt using AES
     * @param aPlainText
     * @return Base64 encoded String of encrypted aPlainText, if failed return null
     */
    private String encrypt( String aPlainText, String aKey ) {
        try {
            Cipher cipher = genCipher( Cipher.ENCRYPT_MODE, aKey );
            // PKCS5 pads to whole 16-byte blocks: 20 bytes of JSON give 32 bytes of cipher text,
            // plus 16 suffix bytes, so 48 bytes go to Base64.
            byte[] encrypted = cipher.doFinal( aPlainText.getBytes( "UTF-8" ) );
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write( encrypted );
            baos.write(genRandomKey().getBytes("UTF-8"));
            encrypted = baos.toByteArray();
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch( Exception e ) {
            NLog.d(KTag, "Failed to encrypt string: " + e.toString());
            return null;
        }
    }

    /**
     * Decrypt aEncryptedBase64 using AES
     * @param aEncryptedBase64 Base64 encoded string of cipher text
     * @return String of original plain text, if failed return null
     */
    private String decrypt( String aEncryptedBase64, String aKey ) {
        try {
            byte[] decryptedBase64 = Base64.decode(  aEncryptedBase64.getBytes("UTF-8"), Base64.DEFAULT);
            // Drops the random suffix added by encrypt; 48 decoded bytes leave the 32 cipher
            // bytes.
            decryptedBase64 = Arrays.copyOfRange(decryptedBase64, 0, decryptedBase64.length-mMaxAddSecurityLen);
            Cipher cipher = genCipher( Cipher.DECRYPT_MODE, aKey );
            return new String( cipher.doFinal( decryptedBase64 ), "UTF-8" );
        } catch( Exception e ) {
            NLog.d(KTag, "Failed to decrypt string: " + e.toString());
            return null;
        }
    }

    /**
     * Replaces any stored account with the same username and appends aAccount at the end of the
     * list.
     */
    public void saveSharedAccount( SAccount aAccount ) {
        // Null means no file or a file that could not be decrypted or parsed; the non-empty check
        // below tells them apart.
        List<SAccount> accountList = loadSharedAccount(false);
        if (accountList != null) {
            for (SAccount tempData : accountList)
            {
                // Only the first match is removed; the break also ends the loop right after
                // removing from the list being iterated.
                if(tempData.getUsername().equals(aAccount.getUsername()))
                {
                    accountList.remove(tempData);
                    break;
                }
            }
        }
        else if (!NFileUtils.LoadFromExternalStorage(mBaseFolder, mSharedAccountFilename).isEmpty())
        {
            // A file that cannot be read is left as it is: it may hold accounts other games read.
            return;
        }
        else
        {
            accountList = new ArrayList<SAccount>();
        }
        accountList.add(aAccount);

        String jsonStr;
        try {
            Gson gson = new Gson();
            jsonStr = gson.toJson(new SListAccount(accountList));
        }
        catch (JsonSyntaxException ex)
        {
            NLog.d(KTag, "Failed to Create json from List Account");
            return;
        }

        try {
            // The whole list is re-encrypted with a fresh random suffix on every save.
            jsonStr = encrypt(jsonStr, mKey);
            NLog.d(KTag, "Write file to: "+mBaseFolder+"/" + mSharedAccountFilename);
            NFileUtils.SaveToExternalStorage(mBaseFolder, mSharedAccountFilename, jsonStr);
            NLog.d(KTag, "Success Write file to: "+mBaseFolder+"/" + mSharedAccountFilename);
        }
        catch (Exception ex)
        {

        }

    }

    public void removeSharedAccount( SAccount aAccount ) {
        String jsonStr;
        NLog.d(KTag, "removeSharedAccount(): username: " + aAccount.getUsername());
        // A null list (no file or unreadable file) means nothing is written.
        List<SAccount> accountList = loadSharedAccount(false);

        if (accountList != null)
        {
            for (SAccount tempData : accountList)
            {
                if(tempData.getUsername().equals(aAccount.getUsername()))
                {
                    accountList.remove(tempData);
                    break;
                }
            }

            // The file is rewritten even when no account had this username.
            try {
                Gson gson = new Gson();
                jsonStr = gson.toJson(new SListAccount(accountList));
            }
            catch (JsonSyntaxException ex)
            {
                NLog.d(KTag, "Failed to Create json from List Account");
                return;
            }

            try {
                jsonStr = encrypt(jsonStr, mKey);
                NLog.d(KTag, "Write file to: "+mBaseFolder+"/" + mSharedAccountFilename);
                NFileUtils.SaveToExternalStorage(mBaseFolder, mSharedAccountFilename, jsonStr);
                NLog.d(KTag, "Success Write file to: "+mBaseFolder+"/" + mSharedAccountFilename);
            }
            catch (Exception ex)
            {

            }
        }
    }

    /**
     * Returns the first account whose username equals aUsername, or null when there is none or the
     * file cannot be read.
     */
    public SAccount getAccountFromUsername(String aUsername) {
        SAccount account = null;
        List<SAccount> accountList = loadSharedAccount(false);
        if (accountList != null) {
            for (SAccount dataAccount : accountList) {
                if (dataAccount.getUsername().equals(aUsername)) {
                    account = dataAccount;
                    break;
                }
            }
        }
        return account;
    }

    /**
     * Returns null when there are no accounts or the file cannot be read; callers must check for
     * null.
     */
    public List<SAccount> loadSharedAccount( boolean aSort ) {
        NLog.d(KTag, "Read file from: "+mBaseFolder+"/" + mSharedAccountFilename);
        String jsonStr = NFileUtils.LoadFromExternalStorage(mBaseFolder, mSharedAccountFilename);

        SListAccount listAccountBuffer;
        List<SAccount> accountList = null;

        listAccountBuffer = null;
        Gson gson = new Gson();

        if(jsonStr != "")
        {
            // A failed decrypt yields null, and Gson returns null for null input, so an unreadable
            // file ends in the "No Account yet" branch.
            jsonStr = decrypt(jsonStr, mKey);
            try {
                listAccountBuffer = gson.fromJson(jsonStr, SListAccount.class);
            }
            catch (JsonSyntaxException ex)
            {
                NLog.d(KTag, "Failed to Read json for List Account");
                return null;
            }
        }

        if (listAccountBuffer == null) {
            NLog.d(KTag, "No Account yet");
        } else {
            if (aSort) {
                // Sorts the returned list in place, newest timestamp first.
                Collections.sort(listAccountBuffer.getAccounts(), new Comparator<SAccount>() {
                    @Override
                    public int compare(SAccount x, SAccount y) {
                        return Long.compare(y.getTimestamp(), x.getTimestamp());
                    }
                });
            }
            accountList = listAccountBuffer.getAccounts();
            NLog.d(KTag, "Success Read file from: "+mBaseFolder+"/" + mSharedAccountFilename);
        }
        return accountList;
    }

    /**
     * Random suffix appended to the cipher text; it is stripped again on decrypt
     * @return random string of mMaxAddSecurityLen characters
     */
    private String genRandomKey() {
        //generate random seed
        Random rand = new Random(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();

        int len = mCharacters.length;
        for(int i=0;i<mMaxAddSecurityLen;i++){
            // Picks one of mCharacters per position; len keeps the index inside the array.
            sb.append(mCharacters[Math.abs(rand.nextInt())%len]);
        }
        return sb.toString();
    }
}
