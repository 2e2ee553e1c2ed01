/*
 * Replaces RsaUtil.decrypt under Robolectric with an identity function, so whatever string the app
 * passes comes back unchanged, with no Base64 decoding or key check.
 */
package com.garlarex.mhyxapp;

import app.ui.main.RsaUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For the tests behind the grant check alone: a signed field of the stand-in's reply carries the
 * plain value, which this hands back in place of RsaUtil.decrypt's check.
 */
@Implements(value = RsaUtil.class, isInAndroidSdk = false)
public class ShadowRsaUtil {
    @Implementation
    public static String decrypt(String base64Data) {
        return base64Data;
    }
}
