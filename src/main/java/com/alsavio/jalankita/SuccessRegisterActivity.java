/*
 * Inflates the confirmation layout and wires its single OK button; the screen has no other
 * behaviour.
 */
package com.alsavio.jalankita;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Says that the account was made; its button goes to the login screen.
 */
public class SuccessRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_register);
        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuccessRegisterActivity.this, LoginActivity.class));
                // Finishing takes this screen off the back stack, so Back from the login screen
                // does not return to the confirmation.
                finish();
            }
        });
    }
}
