package com.alsavio.jalankita;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsavio.jalankita.util.ErrorMessageHandler;
import com.alsavio.jalankita.util.SessionBuilder;
import com.alsavio.jalankita.volley.LoginRequest;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs the user in, or goes straight to the main screen when a session is kept.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText mEditTextEmail;
    private EditText mEditTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SessionBuilder.getSessionBuilder(getApplicationContext()).getUserId().isEmpty()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mEditTextEmail = (EditText) findViewById(R.id.email);
        mEditTextPassword = (EditText) findViewById(R.id.password);

        findViewById(R.id.bLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(v);
            }
        });
        findViewById(R.id.bRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        findViewById(R.id.bForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /** Marks each empty field; sends nothing while one is empty. */
    private boolean checkForm() {
        boolean valid = true;
        if (mEditTextEmail.getText().toString().trim().isEmpty()) {
            mEditTextEmail.setError(getString(R.string.empty_email));
            valid = false;
        }
        if (mEditTextPassword.getText().toString().isEmpty()) {
            mEditTextPassword.setError(getString(R.string.empty_password));
            valid = false;
        }
        return valid;
    }

    private void login(final View view) {
        if (!checkForm()) return;
        final String email = mEditTextEmail.getText().toString().trim();
        String password = mEditTextPassword.getText().toString();
        VolleyUtil.getInstance(getApplicationContext()).getRequestQueue().add(LoginRequest.newInstance(
                getApplicationContext(), email, password,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getString("status").equals("success")) {
                                SessionBuilder.getSessionBuilder(getApplicationContext())
                                        .login(result.getString("user_id"), email);
                                openMain();
                            } else {
                                Snackbar.make(view, result.optString("info"), Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyUtil.handleError(error, new ErrorMessageHandler() {
                            @Override
                            protected void show(int message) {
                                Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                            }
                        });
                    }
                }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_configuration) {
            new ConfigurationDialogFragment().show(getSupportFragmentManager(), "configuration");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
