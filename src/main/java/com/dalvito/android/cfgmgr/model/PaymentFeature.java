/*
 * A feature that adds an int array of positions to the base Feature settings, read from the
 * feature's JSON object.
 */
package com.dalvito.android.cfgmgr.model;

import com.dalvito.android.cfgmgr.util.Log;

import java.util.Arrays;

import org.json.JSONObject;

public class PaymentFeature extends Feature {
    private int[] positions;

    @Override
    public String toString() {
        return super.toString() +
                ", \"positions\":" + Arrays.toString(positions);
    }

    @Override
    public void decode(JSONObject root) {
        super.decode(root);
        try {
            // positions is replaced only when the key is present and jsonArrayToInt yields a
            // non-empty array, so an empty array keeps the previous value. Parse failures are
            // logged rather than thrown.
            if (root.has("positions")) {
                int[] arr = jsonArrayToInt(root.optJSONArray("positions"));
                if (arr != null && arr.length > 0) {
                    this.positions = arr;
                }
            }
        } catch (Exception e) {
            Log.e("Failed to parse positions", e);
        }
    }

    public int[] getPositions() {
        return positions;
    }

    public void setPositions(int[] positions) {
        this.positions = positions;
    }
}
