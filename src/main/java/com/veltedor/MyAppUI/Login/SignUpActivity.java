/*
 * Reuses the sign-in screen for registration: after LoginActivity sets up the layout, it shows the
 * name fields, hides remember-me, relabels the button and replaces its click handler with one that
 * calls LoginManager.signUp.
 */
package com.veltedor.MyAppUI.Login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppUI.R;

/**
 * Creates the account on the server, then signs in and navigates as sign-in does.
 */
public class SignUpActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first, because it sets the content view that the lookups below depend on.
        super.onCreate(savedInstanceState);
        EditText firstName = findViewById(R.id.firstNameEditText);
        EditText lastName = findViewById(R.id.lastNameEditText);
        EditText email = findViewById(R.id.emailEditText);
        EditText password = findViewById(R.id.passwordEditText);
        findViewById(R.id.signUpFields).setVisibility(View.VISIBLE);
        findViewById(R.id.rememberMeCheckBox).setVisibility(View.GONE);
        ((Button) findViewById(R.id.submitButton)).setText(R.string.sign_up);
        setTitle(R.string.sign_up);

        // Replaces the listener LoginActivity set, so a tap signs up instead of signing in.
        findViewById(R.id.submitButton).setOnClickListener(v -> {
            if (isAnyEmpty(firstName, lastName, email, password)) return;
            LoginManager.signUp(firstName.getText().toString().trim(), lastName.getText().toString().trim(),
                    email.getText().toString().trim(), password.getText().toString(), navigateCallback());
        });
    }
}
