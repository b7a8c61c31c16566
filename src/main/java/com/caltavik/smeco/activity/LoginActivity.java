package com.caltavik.smeco.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseActivity;
import com.caltavik.smeco.fragment.LoginFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.utils.IntentFactory;

/**
 * Hosts sign in and the screens reached from it (new user, forgot password, the guest flows).
 * After a sign in it opens the screen the user asked for.
 */
public class LoginActivity extends BaseActivity implements LoginFragment.OnUserAuthenticationListener {
    private LoginPath loginPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        loginPath = (LoginPath) getIntent().getSerializableExtra("LoginActivityPath");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, LoginFragment.newInstance(loginPath))
                    .commit();
        }
    }

    @Override
    public void onUserAuthentication(boolean loggedIn) {
        if (loggedIn) {
            startActivity(IntentFactory.makeContainerIntent(this, loginPath));
            setResult(RESULT_OK);
            finish();
        }
    }
}
