/*
 * Builds a key string from bytes read out of a bundled asset file. The constructor opens the
 * asset, whose name is built from two byte arrays, and init reads enough leading bytes to cover
 * the largest wanted position. authKey then takes the byte at each position, in array order, as
 * one char. Failures while opening or reading are only logged.
 */
package com.caltavik.stitchclientandroid.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ProxyAuthDelegate {

    private static final byte[] assetBaseName = new byte[]{'i', 'c', 'o', 'n'};
    private static final byte[] assetExtension = new byte[]{'p', 'n', 'g'};

    private int[] positions =
            new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};

    private byte[] _data = null;

    public ProxyAuthDelegate(Context context, int[] positions) {
        try {
            String base_name = new String(assetBaseName);
            String ext = new String(assetExtension);
            AssetManager assets = context.getAssets();
            InputStream is = assets.open(base_name + "." + ext);
            init(is, positions);
        } catch (Exception e) {
            Log.d("PROXYAUTHDELEGATE", "Unable to extract authentication key", e);
        }
    }

    /**
     * Each position indexes _data directly; positions {2, 0} yield the char of byte 2 followed by
     * the char of byte 0. If the asset could not be read, _data is still null.
     */
    public String authKey() {
        StringBuilder sb = new StringBuilder();
        for (int data_location : positions) {
            sb.append((char) _data[data_location]);
        }
        return sb.toString();
    }

    private void init(InputStream is, int[] positions) throws IOException {
        // A null argument keeps the default positions 1 through 21.
        if (positions != null) this.positions = positions;
        int pmax = 0;
        for (int position : this.positions) {
            if (position > pmax) pmax = position;
        }
        // Math.random() * 100 truncates to 0..99, so the buffer is 1 to 100 bytes longer than the
        // largest position; positions up to 21 give 22 to 121 bytes.
        pmax += (int) (Math.random() * 100) + 1; // add some padding
        _data = new byte[pmax];
        // just grab enough for what we need
        int rb = is.read(_data, 0, pmax);
        if (rb <= 0) {
            Log.d("PROXYAUTHDELEGATE", "WARNING: authentication key error");
        }
    }

}
