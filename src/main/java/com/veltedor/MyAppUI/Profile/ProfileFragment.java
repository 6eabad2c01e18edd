/*
 * Shows the member's profile in four edit fields and saves them on Back: onCreateView fills the
 * fields from MembersManager, and onBackPressed sends the trimmed text as a new Member to
 * MembersManager.saveMember, with the result reported in a toast.
 */
package com.veltedor.MyAppUI.Profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;

/**
 * The member's profile fields; the edits are saved to the server on Back.
 */
public class ProfileFragment extends Fragment {
    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        firstName = view.findViewById(R.id.firstNameEditText);
        lastName = view.findViewById(R.id.lastNameEditText);
        email = view.findViewById(R.id.emailEditText);
        phone = view.findViewById(R.id.phoneEditText);
        // One callback fills all four fields; a null member leaves them unchanged.
        ApiServiceCallback<Member> show = new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                if (member == null) return;
                firstName.setText(member.firstName);
                lastName.setText(member.lastName);
                email.setText(member.email);
                phone.setText(member.phone);
            }
        };
        // show is passed as both arguments, so whichever member either of them receives is
        // displayed the same way.
        MembersManager.getMember(show, show);
        return view;
    }

    /**
     * The fields exist only after onCreateView has run, so this must be called after it.
     */
    public void onBackPressed() {
        // Only these four fields are set on the fresh Member; its other fields keep their
        // defaults.
        Member changes = new Member();
        changes.firstName = firstName.getText().toString().trim();
        changes.lastName = lastName.getText().toString().trim();
        changes.email = email.getText().toString().trim();
        changes.phone = phone.getText().toString().trim();
        MembersManager.saveMember(changes, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member saved, ApiServiceErrorInfo error) {
                // the screen is gone by now: the toast uses the application context
                Toast.makeText(AppContext.context, error == null ? AppContext.getResourceString(R.string.saved) : error.errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
