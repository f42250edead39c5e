/*
 * Loads the stored id, else stores and sets a random UUID.
 */
package com.albelio.libraries.http;

import android.preference.PreferenceManager;

import java.util.UUID;

import unnamed.Job;

/**
 * Stand-in for the advertising-id lookup (an ad service that cannot be had here). It gives the
 * install one random id, stores it where Client.loadAdid reads it, and sets Client.adid, so the
 * requests that carry the id can run.
 */
public class AdidLookup extends Job {

    @Override
    public void run() {
        Client.loadAdid(Client.appContext);
        if (Client.adid == null || Client.adid.length() == 0) {
            String id = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(Client.appContext).edit().putString(Client.KEY_ADID, id).commit();
            Client.adid = id;
        }
    }
}
