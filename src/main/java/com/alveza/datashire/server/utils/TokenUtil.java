/*
 * Keeps one token and key holder per thread, created lazily. The setters create the holder on
 * first use and update it in place after that. The getters return null when the thread has no
 * holder, and removeTokenAndKey discards it.
 */
package com.alveza.datashire.server.utils;

public class TokenUtil {

    /**
     * Each thread sees only its own holder, so values set on one thread are invisible to other
     * threads.
     */
    private static ThreadLocal<TokenAndKey> tokenSet = new ThreadLocal<>();

    public static void setTokenAndKey(String token, String key) {
        TokenAndKey tk = tokenSet.get();
        if(tk == null) {
            tokenSet.set(new TokenAndKey(token, key));
        } else {
            tk.setToken(token);
            tk.setKey(key);
        }
    }

    /**
     * Setting only the token on a fresh thread leaves the key null until setKey is called, and
     * setKey on a fresh thread leaves the token null.
     */
    public static void setToken(String token) {
        TokenAndKey tk = tokenSet.get();
        if(tk == null) {
            tokenSet.set(new TokenAndKey(token, null));
        } else {
            tk.setToken(token);
        }
    }
    public static void setKey(String key) {
        TokenAndKey tk = tokenSet.get();
        if(tk == null) {
            tokenSet.set(new TokenAndKey(null, key));
        } else {
            tk.setKey(key);
        }
    }

    public static String getToken() {
        TokenAndKey tk = tokenSet.get();
        if(tk != null) {
            return tk.getToken();
        } else {
            return null;
        }
    }
    public static String getKey() {
        TokenAndKey tk = tokenSet.get();
        if(tk != null) {
            return tk.getKey();
        } else {
            return null;
        }
    }

    /**
     * Without this call, a later task that runs on the same thread still reads the earlier token
     * and key.
     */
    public static void removeTokenAndKey() {
        tokenSet.remove();
    }

    private static class TokenAndKey {
        private String token;
        private String key;

        public TokenAndKey(String token, String key) {
            this.token = token;
            this.key = key;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
