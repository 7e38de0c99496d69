package lib.app.core.util;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {
    /**
     * The MD5 of the request's JSON, in hex: the server checks it against the body it receives.
     */
    public static String sign(Object request) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
