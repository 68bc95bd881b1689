/*
 * Signs the user in by email, sending a name, email, password and optional profile picture. Each
 * field shows an error when it loses focus. The submit button is enabled only while the name is
 * non-empty, the email is valid and the password has at least MIN_PASSWORD_LENGTH characters.
 * Submitting shows a progress dialog, uploads any chosen picture to Amazon S3 first, then runs
 * SignInTask with that picture URL or null. Success starts the step statistics upload and opens
 * HomeActivity; a failed upload or sign-in shows an error dialog and keeps the form.
 */
package com.solveren.walk.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.common.FullAccessAndroidAccountAccessor;
import com.solveren.android.common.aws.AmazonS3Uploader;
import com.solveren.walk.HomeActivity;
import com.solveren.walk.R;
import com.solveren.walk.serverconnection.SignInRequest;
import com.solveren.walk.serverconnection.SignInTask;
import com.solveren.walk.serverconnection.UploadStepStatisticsTask;
import com.solveren.walk.utils.PictureController;
import com.solveren.walk.utils.RoundedImageViewUtils;
import com.solveren.walk.utils.ui.NoomWalkDialog;
import com.solveren.walk.utils.ui.TextUtils;
import com.solveren.walk.utils.ui.activity.BaseFragmentActivity;
import com.lorbebex.common.android.utils.EmailUtils;

import java.util.UUID;

public class EmailSignInActivity extends BaseFragmentActivity implements
		View.OnFocusChangeListener, TextWatcher, View.OnClickListener,
		SignInTask.SignInListener,
		AmazonS3Uploader.OnAmazonS3FileUploadedListener {

	/**
	 * With this minimum, "abcde" keeps submit disabled and "abcdef" enables it.
	 */
	private static final int MIN_PASSWORD_LENGTH = 6;

	private EditText nameField;
	private EditText emailField;
	private EditText passwordField;
	private ProgressDialog loadingDialog;
	private TextView submitButton;
	private PictureController pictureController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_in_email_screen);

		getSupportActionBar().setTitle(TextUtils.getTitle(this, R.string.email_sign_in_title));

		nameField = (EditText) findViewById(R.id.email_sign_in_name);
		emailField = (EditText) findViewById(R.id.email_sign_in_email);
		passwordField = (EditText) findViewById(R.id.email_sign_in_password);
		submitButton = (TextView) findViewById(R.id.email_sign_in_submit);

		nameField.setOnFocusChangeListener(this);
		emailField.setOnFocusChangeListener(this);
		passwordField.setOnFocusChangeListener(this);

		nameField.addTextChangedListener(this);
		emailField.addTextChangedListener(this);
		passwordField.addTextChangedListener(this);

		FullAccessAndroidAccountAccessor accountAccessor =
				FullAccessAndroidAccountAccessor.getInstance(this);

		// The email field starts filled with the account name from
		// FullAccessAndroidAccountAccessor, which the user can still edit.
		String userEmail = accountAccessor.getGoogleAccountName();
		emailField.setText(userEmail);

		this.pictureController = new PictureController(this, savedInstanceState);
		findViewById(R.id.email_sign_in_photo_button).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pictureController.openActionPickerDialog();
					}
				});

		submitButton.setOnClickListener(this);
		// Disabled until onTextChanged first finds a complete, valid form.
		submitButton.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		// The progress dialog is dismissed only in onSignedInNoomWalk or onSignInNoomWalkFailed;
		// the upload failure path also leads to the latter.
		showLoadingDialog();

		if (pictureController.hasPictureBeenTaken()) {
			uploadUserImage();
		} else {
			signInWithImage(null);
		}
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		if (!focused) {
			EditText field = (EditText) view;

			// Checks run in order, so an empty field shows only the required-field error, and the
			// email and password rules apply only to their own fields.
			if (field.getText().length() == 0) {
				field.setError(getString(R.string.email_sign_in_required_field));
			} else if (field == emailField && !hasValidEmail()) {
				field.setError(getString(R.string.email_sign_in_required_real_email));
			} else if (field == passwordField && !hasValidPassword()) {

				// MIN_PASSWORD_LENGTH is passed as a format argument, so the message states the
				// current minimum of 6.
				field.setError(
						getString(R.string.email_sign_in_required_real_password, MIN_PASSWORD_LENGTH));

			} else {
				field.setError(null);
			}

		}
	}

	@Override
	public void afterTextChanged(Editable editable) {}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// One watcher serves all three fields, so every keystroke rechecks the whole form no
		// matter which field changed.
		boolean hasName = nameField.getText().length() > 0;
		boolean isValidForm = hasName && hasValidEmail() && hasValidPassword();
		submitButton.setEnabled(isValidForm);
	}

	@Override
	public void onSignedInNoomWalk(String userId) {
		loadingDialog.dismiss();

		// The step statistics upload is started and not waited on before leaving for the home
		// screen.
		new UploadStepStatisticsTask(this).execute();

		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// Finishing removes the form, so Back from the home screen does not return to it.
		finish();
	}

	@Override
	public void onSignInNoomWalkFailed(String errorMessage) {
		loadingDialog.dismiss();

		NoomWalkDialog.getDialogWithText(this, errorMessage).show();
	}

	private boolean hasValidEmail() {
		return EmailUtils.isValidEmailAddress(emailField.getText().toString());
	}

	private boolean hasValidPassword() {
		return passwordField.getText().length() >= MIN_PASSWORD_LENGTH;
	}

	private void showLoadingDialog () {
		Resources resources = getResources();
		loadingDialog = ProgressDialog.show(this, resources.getString(R.string.sign_in_login_loading_headline),
				resources.getString(R.string.sign_in_login_loading_text), true);
	}

	private void uploadUserImage() {
		if (pictureController.hasPictureBeenTaken()) {
			final String fileUrl = pictureController.getFilePath();

			String uniqueFilename = UUID.randomUUID().toString();
			// A random UUID file name keeps each upload path distinct.
			String uploadImagePath = String.format("/walk/%s.jpeg", uniqueFilename);

			pictureController.uploadDownsampledPicture(uploadImagePath, fileUrl, this, this);
		}
	}

	private void signInWithImage(String pictureUrl) {
		String enteredName = nameField.getText().toString();
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();

		// pictureUrl is null when no picture was taken.
		SignInRequest request = SignInRequest.signInWithEmail(email, password, enteredName, pictureUrl);

		SignInTask signInTask = new SignInTask(this, request, this);
		signInTask.execute();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		pictureController.onActivityResult(requestCode, resultCode, data);

		// Unlike the form checks, a picture does not affect the submit button; it only updates the
		// label and the preview.
		if (pictureController.hasPictureBeenTaken()) {

			TextView textView = (TextView) findViewById(R.id.email_sign_in_photo_text);

			textView.setText(R.string.email_sign_in_photo_added);

			ImageView imageView = (ImageView) findViewById(R.id.email_sign_in_photo);
			RoundedImageViewUtils.safelySetImageFromUri(this, imageView,  pictureController.getFileUri());

		}
	}


	@Override
	public void OnAmazonS3FileUploaded(Uri uri) {
		signInWithImage(uri.toString());
	}

	@Override
	public void OnAmazonS3FileUploadFail(String e) {
		// The upload's own error text is not shown; the generic sign-in failure message is shown
		// instead.
		onSignInNoomWalkFailed(getString(R.string.sign_in_failed));
	}
}
