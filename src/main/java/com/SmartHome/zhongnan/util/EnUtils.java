/*
 * Encodes and decodes text with two separate schemes. EnData RSA-encrypts with the public key
 * string held in a field, Base64-encodes the result, and turns each character into its char code
 * plus a caller-given time, joined by commas. DeCodeData reverses those steps with the private key
 * field, so both sides must pass the same time. Endata and decrydata use AES with a key supplied
 * by the caller. writeTxtToFile replaces a single file in the app cache directory with one line of
 * text.
 */
package com.SmartHome.zhongnan.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EnUtils {
    /**
     * Algorithm name passed to KeyFactory when both keys are rebuilt.
     */
    private String RSA = "RSA";
    //密钥(publickey)
    private String publicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMQHy0i/VRrDlHbBge45J2VY8kCk1OgyybZxtfrYXF8zHoNlI/JjHziBqlBB6wv7X8J4Uex9bdy+eqhRNVNkwP0CAwEAAQ==";
    /**
     * Base64 PKCS#8 key text, which getPrivateKey decodes on every DeCodeData call.
     */
    private String privateKey  = "MIIBVAIBADANBgkqhkiG9w0SMAAKKYRVTD0agtB6HzULVoYDdAeCFR5XGoVDpaVM3difHSsjTDLP8YWJluL5+ydfYpRps8Zs5hSzHPNqJTXiJ/hojvdO0J3j9K63aZC6W6XK/HWGQTTCIkQnvsPxdHB2eIfIlLPrF+vEKwuTGCcSNjUl4UEPAUahgXW+HDul7B7Km444ACa7rdsVjCLAYQIZQd2OhxaBT9rBKsDJ+rOAECAeTRvxVE5a03OoZYv5hdc48GrbhAhBVvl1eZiERHHHTG3MJGg1WeRSo16vWa7zFEWAKGHqLurASH+olG5nHfCgD+fZKoxNfmTStTjl/DAEC2gbV+uTNA866xlGXfz5Y/9GBYcJ4f9iqllYi24r4lIgw4rjk6/5wyWb+DGy6bi/sDQTMeIU94go6wJZzsGPVEEQ1cTX+CdY7K0YtQSh3OWXYF8s+os=";

    /**
     * 当前线程运行时间
     *
     * @return
     */
    public long getEncode(){
        long nowtime = 0;
        // Counts the milliseconds the calling thread has run, not wall-clock time, so the value
        // depends on which thread calls and when.
        nowtime = SystemClock.currentThreadTimeMillis();
        return nowtime;

    }

    /*******************************************************/

    /**
     *  将字符串转换成带有key的ascii乱码形式
     *  各个数组的值分隔开
     * @param Ascii
     * @param time
     * @return
     */
    private String StrinigToAscii(String Ascii, long time){
        // Each char becomes its code plus time, separated by commas with no trailing comma. For
        // example, "AB" with time 5 gives "70,71".
        StringBuffer stringBuffer = new StringBuffer();
        char[] chars = Ascii.toCharArray();
        for(int i =0;i<chars.length;i++){
            if (i != chars.length -1){
                stringBuffer.append((int)chars[i]+time).append(",");
            }else{
                stringBuffer.append((int)chars[i]+time);
            }

        }
        return stringBuffer.toString();
    }

    /**
     * 将带有key的逗号分隔ascii形式还原成字符串
     * @param Ascii
     * @param time
     * @return
     */
    private String AsciiToString(String Ascii, long time){
        StringBuffer stringBuffer = new StringBuffer();
        String[] result = Ascii.split(",");
        for (int i =0;i<result.length;i++){
            // Subtracting time and casting to char undoes StrinigToAscii: "70,71" with time 5
            // gives "AB", while a different time yields different characters.
            char id = (char)(Integer.parseInt(result[i])-time);
            stringBuffer.append(id);
        }
        return stringBuffer.toString();
    }



    /**
     *              RSA加密算法
     * @param ksa
     * @param
     * @return
     */
    private String encrypt(PublicKey ksa, byte[] data){
        byte[]cipherByte = null;
        if(ksa!=null){
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, ksa);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int len= data.length;
                int offset=0,i=0;
                // 按32字节分段加密
                while(len-offset>0){
                    byte[] cache;
                    // Plaintext is cut into 32-byte pieces, each encrypted by its own doFinal,
                    // because one PKCS1-padded RSA block holds less than the key size. For
                    // example, 70 bytes go as 32, 32 and 6, giving three concatenated cipher
                    // blocks.
                    if(len-offset>32){
                        cache = cipher.doFinal(data, offset, 32);
                    }else{
                        cache = cipher.doFinal(data, offset, len - offset);
                    }
                    byteArrayOutputStream.write(cache, 0, cache.length);
                    i++;
                    offset  = 32*i;
                }
                cipherByte = byteArrayOutputStream.toByteArray();
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        // Base64.DEFAULT adds line breaks. StrinigToAscii encodes them like any other character,
        // and Base64.decode in DeCodeData skips them.
        String stream = new String(Base64.encode(cipherByte, Base64.DEFAULT));
        return stream;
    }

    /**
     * RSA 解密算法
     * @param content
     * @param ksa
     * @return
     */
    private String decrypt(byte[] content, PrivateKey ksa){
        String mContent=null;
        if(ksa==null)
            return null;
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, ksa);
            byte[]contentByte = content;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int len= contentByte.length;
            int offset=0,i=0;
            // 按64字节分段解密
            while(len-offset>0){
                byte[] cache;
                // Ciphertext is cut into 64-byte pieces and each is decrypted on its own, so
                // decryption only works when every block that encrypt produced is 64 bytes long.
                if(len-offset>64){
                    cache = cipher.doFinal(contentByte, offset, 64);
                }else{
                    cache = cipher.doFinal(contentByte, offset, len - offset);
                }
                byteArrayOutputStream.write(cache, 0, cache.length);
                i++;
                offset  = 64*i;
            }
            // toString decodes with the platform default charset, which matches data.getBytes() in
            // EnData only when both sides share that charset.
            mContent = byteArrayOutputStream.toString();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mContent stays null if any step failed.
        return mContent;
    }

    /**
     * 获取RSA 公钥
     * @param key
     * @return
     */
    private PublicKey getpublickey(String key) {
        // The Base64 text becomes X.509 key bytes. An unknown algorithm or a bad key spec returns
        // null instead of throwing.
        byte[] t = Base64.decode(key, 0);
        try {
            X509EncodedKeySpec x509 = new X509EncodedKeySpec(t);
            return KeyFactory.getInstance(RSA).generatePublic(x509);
        }  catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            return null;
        }
    }

    private PrivateKey getPrivateKey(String key) {
        byte[] t = Base64.decode(key, 0);
        try {
            PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(t);
            return KeyFactory.getInstance(RSA).generatePrivate(pkcs8);
        }  catch (Exception e) {
            return null;
        }
    }

    /**
     * 公钥加密
     * @param content
     * @param publicKey
     * @return
     */
    private String encorydata(byte[] content, PublicKey publicKey) {
        String ss = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");//Cipher 用于加密和解密
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The whole array goes through one doFinal, so unlike encrypt it cannot take input
            // longer than one RSA block allows. Any failure returns null.
            byte[] cp = cipher.doFinal(content);
            ss = new String(Base64.encode(cp, Base64.DEFAULT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ss;
    }


    public String EnData(String data,long time){
        String s =null;
        try {
            PublicKey mWebPassword = getpublickey(publicKey);
            // encrypt returns Base64 cipher text, which StrinigToAscii then offsets by time. Any
            // exception leaves s null.
            s = StrinigToAscii(encrypt(mWebPassword,data.getBytes()),time);
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }


    public String DeCodeData(String data,long time){
        String s =null;
        try {
            PrivateKey privateKey = getPrivateKey(this.privateKey);
            // Runs EnData's steps in reverse: remove the time offset, Base64-decode, then
            // RSA-decrypt.
            byte[] mBytes = Base64.decode(AsciiToString(data,time).toString(),Base64.DEFAULT);
            // A null from decrypt makes toString throw, and the catch turns that into a null
            // result.
            s = decrypt(mBytes,privateKey).toString();

        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }

    /*********************************************************************/

    /**
     *
     * AES加密
     *
     * @param
     * @param key
     * @return
     */
    private String encryptdata(byte[] encryData, String key) {
        // 用AES算法加密数据，并用BASE64编码
        String strEncryData = null;
        try {
            // The UTF-8 bytes of the key string are the AES key, so they must be 16, 24 or 32
            // bytes long; otherwise init throws and null is returned.
            byte[] arrB = key.getBytes("utf-8");
            SecretKeySpec keySpec = new SecretKeySpec(arrB, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] arrSrc = cipher.doFinal(encryData);
            strEncryData = new String(Base64.encode(arrSrc, Base64.DEFAULT));
        } catch (Exception e) {
            System.out.println("数据加密时发生异常...");
            e.printStackTrace();
        }
        return strEncryData;
    }

    /**
     *  AES加密并去掉结果的最后一个字符
     * @param content      byte[]
     * @param key          key
     * @return             String
     */
    public String Endata(byte[] content, String key){
        String hairtuData = encryptdata(content,key);
        // Removes the final character, the newline that Base64.DEFAULT ends its output with; line
        // breaks inside longer output remain. If encryptdata returned null, substring throws
        // NullPointerException to the caller.
        String realData = hairtuData.substring(0, hairtuData.length()-1);
        return realData;
    }
    /**
     *
     * @param str    需要解密的byte
     * @param key    解密的密钥
     * @return
     */
    public String decrydata(byte[] str, String key) {
        String strDec = null;
        try {
            // Input is Base64 text as bytes. The key is read as ASCII here while Endata uses
            // UTF-8, and the two agree for ASCII-only keys.
            byte[] arrSrc = Base64.decode(str, Base64.DEFAULT);
            byte[] arrB = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(arrB, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted = cipher.doFinal(arrSrc);
            // Decrypted bytes are read with the platform default charset. Any failure leaves
            // strDec null.
            strDec = new String(decrypted);
        } catch (Exception e) {
            System.out.println("数据解密时发生异常...");
            e.printStackTrace();
        }
        return strDec;
    }


    public void writeTxtToFile(String strcontent, Context context) {
        // 需要写入的文本
        String strContent = strcontent + "\r\n";
        // The file sits in a JSHouse folder under the app cache directory. makeFile creates the
        // folder and an empty cache.txt first.
        String filePath = context.getCacheDir().getAbsolutePath() + "/JSHouse";
        makeFile(filePath, "/cache.txt");
        String strFilePath = filePath + "/cache.txt";

        try {
            File file = new File( strFilePath );
            // Deleting and recreating the file empties it, so the seek below lands at 0 and each
            // call leaves only the latest text plus CRLF.
            file.delete();
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.seek(file.length());
            // getBytes uses the platform default charset.
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the directory, then the file inside it if it is missing. The File is returned even
     * when creation failed.
     */
    private File makeFile(String filePath, String fileName){

        File file = null ;
        makeRootDirectory( filePath);
        try {
            file = new File( filePath + fileName );
            if(!file.exists()){
                file.createNewFile();
            }
        } catch(Exception e) {
            e.printStackTrace();

        }
        return file;
    }
    private void makeRootDirectory(String filePath){
        File file = null;
        try {
            file = new File(filePath);
            if(!file.exists()){
                // mkdir creates only the last directory level, so the cache directory must already
                // exist.
                file.mkdir();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
