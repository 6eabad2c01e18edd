/*
 * Signs the member in: if no field is blank, the form goes to LoginManager.login, and
 * navigateCallback either shows the server's error or hands the member to LoginUtilities to choose
 * an organization and navigate. SignUpActivity reuses the layout, the blank check and the
 * callback.
 */
package com.veltedor.MyAppUI.Login;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppUI.R;

/**
 * Sign-in with email and password.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EditText email = findViewById(R.id.emailEditText);
        EditText password = findViewById(R.id.passwordEditText);
        CheckBox rememberMe = findViewById(R.id.rememberMeCheckBox);

        findViewById(R.id.submitButton).setOnClickListener(v -> {
            if (isAnyEmpty(email, password)) return;
            // The email is trimmed, but the password is sent exactly as typed.
            LoginManager.login(email.getText().toString().trim(), password.getText().toString(), rememberMe.isChecked(), navigateCallback());
        });
    }

    /**
     * True, with a message, when a field is empty.
     */
    boolean isAnyEmpty(EditText... fields) {
        // Checks the fields in order and stops at the first blank one, so only one message shows;
        // text made only of spaces counts as blank.
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, R.string.fill_all_fields, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Navigates on with the signed-in member, or shows why the server refused.
     */
    ApiServiceCallback<Member> navigateCallback() {
        return new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                // A null member means the call failed, and the error is then shown in a dialog.
                if (member == null) {
                    LoginUtilities.showError(LoginActivity.this, error);
                } else {
                    // This activity is passed as both the context and the activity; there is no
                    // push intent at sign-in.
                    LoginUtilities.getOrganizationsAndNavigate(member, LoginActivity.this, LoginActivity.this, null);
                }
            }
        };
    }
}
