// Stand-in for the P2P camera SDK's P2PSpecial.HttpSend: the camera cloud's accounts kept in memory; not the vendor's code.
package com.p2p.core;

import android.os.Handler;
import android.os.Looper;

import com.libhttp.entity.ThirdPartyLoginResult;
import com.libhttp.subscribers.SubscriberListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class P2PSpecial {

    public static class HttpSend {
        private static HttpSend instance;
        private final Map<String, ThirdPartyLoginResult> sessions = new HashMap<>();
        private final SecureRandom random = new SecureRandom();

        public static synchronized HttpSend getInstance() {
            if (instance == null) instance = new HttpSend();
            return instance;
        }

        /**
         * Signs in a third-party account: its user id comes from the account name, and every
         * sign-in issues new session and verify codes (replacing the old ones).
         */
        @SuppressWarnings("unchecked")
        public void SpecialEmailLogin(String account, SubscriberListener<?> listener)
                throws UnsupportedEncodingException, NoSuchAlgorithmException {
            byte[] d = MessageDigest.getInstance("MD5").digest(account.getBytes("UTF-8"));
            int hash = ((d[0] & 0x7f) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
            String userId = String.valueOf(1000000 + hash % 9000000);
            final ThirdPartyLoginResult result;
            synchronized (this) {
                result = new ThirdPartyLoginResult("0", userId, String.valueOf(random.nextInt(Integer.MAX_VALUE)),
                        String.valueOf(random.nextInt(Integer.MAX_VALUE)), String.valueOf(random.nextInt(Integer.MAX_VALUE)),
                        String.valueOf(random.nextInt(Integer.MAX_VALUE)));
                sessions.put(userId, result);
            }
            final SubscriberListener<ThirdPartyLoginResult> l = (SubscriberListener<ThirdPartyLoginResult>) listener;
            l.onStart();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onNext(result);
                }
            });
        }

        synchronized boolean verify(String userId, int session1, int session2, int code1, int code2) {
            ThirdPartyLoginResult r = sessions.get(userId);
            return r != null && r.getSessionID().equals(String.valueOf(session1))
                    && r.getSessionID2().equals(String.valueOf(session2))
                    && r.getP2PVerifyCode1().equals(String.valueOf(code1))
                    && r.getP2PVerifyCode2().equals(String.valueOf(code2));
        }
    }
}
