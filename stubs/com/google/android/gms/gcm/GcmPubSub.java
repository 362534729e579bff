/*
 * Plain stand-in for Google Cloud Messaging's topic subscriptions (play-services-gcm is not served
 * here; push is not rebuilt). Subscribing succeeds and does nothing else.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private static GcmPubSub instance;

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /**
     * Sends nothing here; the real subscribe registers the token for the topic over the network
     * and can throw IOException.
     */
    public void subscribe(String token, String topic, Bundle extras) throws IOException {
    }
}
