/*
 * Collects an email and password, checks them lightly, stores them in user preferences and asks
 * the onboarding host to log in. One shared click listener dispatches by view id among login,
 * forgot password and privacy policy. One text watcher on both fields enables the login button
 * once both hold text. The host is captured in onAttach and the views are bound in onViewCreated,
 * so both are set before any click or edit can reach the listeners.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.evsatec.galloway.R;

public class SignInFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = "SignInFragment";

    private EditText emailEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView forgotPasswordTextView;
    private TextView privacyPolicyTextView;

    protected OnboardingActivity activity;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Branches are chosen by view id, so one listener serves all three clickable views,
            // and a click from any other id does nothing.
            int id = v.getId();
            if (id == R.id.login_btn) {
                // Email is checked before password, so when both are invalid only the email
                // message appears.
                if (isEmailValid()) {
                    if (isPasswordValid()) {
                        String pass = passwordEditText.getText().toString();
                        // Credentials are written to preferences before logIn is invoked on the
                        // host.
                        UserPreferences.setEmail(emailEditText.getText().toString());
                        UserPreferences.setPassword(pass);
                        // The keyboard is hidden using whichever view currently has focus. If
                        // nothing is focused or the service is unavailable, the keyboard is left
                        // as it is.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        View view = activity.getCurrentFocus();
                        if (imm != null && view != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        activity.logIn();
                    } else
                        Toast.makeText(activity.getApplicationContext(), "Please enter your password.", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(activity.getApplicationContext(), "Please enter valid e-mail Id.", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.forgot_password_textView) {
                // Forgot password needs a non-empty email that also contains "@". An empty field
                // gets a different message from a malformed one, and the email string is passed
                // straight to the host.
                final String email = emailEditText.getText().toString();
                if (!TextUtils.isEmpty(email)) {
                    if (isEmailValid()) {
                        activity.forgotPassword(email);
                    } else
                        Toast.makeText(activity.getApplicationContext(), "Please enter valid e-mail Id.", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(activity.getApplicationContext(), "Please enter your username.", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.privacy_policy_textview) {
                activity.openPrivacyPolicy();
            }
        }
    };

    /**
     * Returns true when both fields contain at least one character. Whitespace counts as text, so
     * "  " in each field passes.
     */
    private boolean isAllFieldsFilled() {
        String email = emailEditText.getText().toString();
        String pass = passwordEditText.getText().toString();

        return (!TextUtils.isEmpty(email)
                && !TextUtils.isEmpty(pass));
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Required method left blank.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Required method left blank.
        }

        // Runs after each edit in either field and only ever sets the button to enabled, once both
        // fields hold text.
        @Override
        public void afterTextChanged(Editable s) {
            if (isAllFieldsFilled())
                loginButton.setEnabled(true);
        }
    };

    /**
     * Utility method can be also called from other activities & fragments to get {@link #passwordEditText}
     */
    protected EditText getPasswordEditText() {
        return passwordEditText;
    }

    /**
     * Checks {@link #emailEditText} if email text value matches or NOT
     */
    protected boolean isEmailValid() {
        return emailEditText.getText().toString().contains("@");
    }

    /**
     * Checks {@link #passwordEditText} if password text is filled or NOT
     */
    protected boolean isPasswordValid() {
        return !TextUtils.isEmpty(passwordEditText.getText().toString());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not an OnboardingActivity. The
        // stored reference is what every click handler and toast uses.
        activity = (OnboardingActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sign_in, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailEditText = view.findViewById(R.id.email_textView);
        passwordEditText = view.findViewById(R.id.password_textview);
        loginButton = view.findViewById(R.id.login_btn);
        forgotPasswordTextView = view.findViewById(R.id.forgot_password_textView);
        privacyPolicyTextView = view.findViewById(R.id.privacy_policy_textview);

        // The same watcher goes on both fields because the enabling rule depends on both of them.
        emailEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
        // Login, forgot password and privacy policy share one listener, which tells them apart by
        // view id.
        loginButton.setOnClickListener(onClickListener);

        forgotPasswordTextView.setOnClickListener(onClickListener);
        privacyPolicyTextView.setOnClickListener(onClickListener);
    }

}
