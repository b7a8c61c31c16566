/*
 * Extends UserResponse without adding anything; both constructors simply delegate, including
 * Parcel reading.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;

import com.caltavik.stitchclientandroid.dto.response.UserResponse;

public class User extends UserResponse {

    public User() {
        super();
    }

    protected User(Parcel in) {
        super(in);
    }
}
