/*
 * Account-creation form for onboarding: the email and password fields, plus a confirm field when
 * the layout has one, share a text watcher that enables the create button once every present field
 * has text. A create click runs the email, password and confirmation checks in that order and
 * stops at the first failure, which shows a toast. When all pass, the email and password are
 * stored in UserPreferences before the host's signUpNewUser is called. The "already have an
 * account" text sends the host to its login screen. The host must be an OnboardingActivity, since
 * onAttach casts to it and the toasts use it.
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

public class CreateYourAccountFragment extends Fragment {

    private static final String TAG = "CreateYourAccountFragment";
    private EditText emailEditText;

    private EditText passwordEditText;

    private TextView alreadyHaveAccountTextView;
    /**
     * May be null when the inflated layout has no confirm field; every use checks for null and
     * then skips the confirmation rule.
     */
    private EditText confirmPasswordTextView;

    private Button createAccountBtn;

    protected OnboardingActivity activity;



    /**
     * Only emptiness is tested; format and length rules wait for the click checks. Example: email
     * "a", password "b" and an empty confirm field give false.
     */
    private boolean isAllFieldsFilled() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordTextView != null ? confirmPasswordTextView.getText().toString() : null;

        if (TextUtils.isEmpty(email)) {
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            return false;
        }

        if (confirmPasswordTextView != null && TextUtils.isEmpty(confirmPassword)){
            return false;
        }

        return true;
    }

    /**
     * One listener serves both clickable views and dispatches on the view ID.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.already_have_an_account_textview){
               activity.showLoginFragment();
            } else if (id == R.id.create_account_btn) {
                onContinueBtnClicked(v);
            }
        }

    };

    /**
     * Exposes views bound in onViewCreated so subclasses can adjust them; null before the view
     * exists.
     */
    protected TextView getAlreadyHaveAccountTextView() {
        return alreadyHaveAccountTextView;
    }

    protected EditText getPasswordEditText() {
        return passwordEditText;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit to any watched field and enables the button once all fields
            // have text.
            if (isAllFieldsFilled()){
                createAccountBtn.setEnabled(true);
            }
        }
    };

    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an OnboardingActivity.
        this.activity = (OnboardingActivity) context;
    }

    /**
     * Exact, case-sensitive match; with no confirm field this check passes.
     */
    protected boolean isConfirmPassValid(){
        String passwordText = passwordEditText.getText().toString();
        if (confirmPasswordTextView != null && !passwordText.equals(confirmPasswordTextView.getText().toString())) {
            Toast.makeText(activity.getApplicationContext(), "Password doesn't match with Confirm Password!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected boolean isEmailValid() {
        String emailText = emailEditText.getText().toString();
        // Only an "@" anywhere is required: "a@" passes, "abc" fails with a toast.
        if (!emailText.contains("@")) {
            Toast.makeText(activity.getApplicationContext(), "Please enter valid e-mail address", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    protected boolean isPasswordValid() {
        String passwordText = passwordEditText.getText().toString();
        // Counts characters: "abcdefgh" (8) passes, "abcdefg" (7) fails.
        if (passwordText.length() < 8) {
            Toast.makeText(activity.getApplicationContext(), "Password can't be less than 8 characters!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected void onContinueBtnClicked(View createAccBtnView) {
        // The checks short-circuit, so only the first failing one shows its toast.
        if (isEmailValid() && isPasswordValid() && isConfirmPassValid()) {
            // Both values are saved before the host's sign-up is started.
            UserPreferences.setEmail(emailEditText.getText().toString());
            UserPreferences.setPassword(passwordEditText.getText().toString());
            activity.signUpNewUser();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_onboard_account_create, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailEditText = view.findViewById(R.id.email_textView);

        passwordEditText = view.findViewById(R.id.password_textview);

        confirmPasswordTextView = view.findViewById(R.id.confirm_password_textview);

        alreadyHaveAccountTextView = view.findViewById(R.id.already_have_an_account_textview);

        createAccountBtn = view.findViewById(R.id.create_account_btn);

        // All fields share one watcher, so any edit re-evaluates the whole form.
        emailEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
        if (confirmPasswordTextView != null) {
            confirmPasswordTextView.addTextChangedListener(textWatcher);
        }

        alreadyHaveAccountTextView.setOnClickListener(onClickListener);
        createAccountBtn.setOnClickListener(onClickListener);
    }
}
