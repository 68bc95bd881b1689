/*
 * Lets a signed-in user change their display name and profile picture, reusing the email sign-in
 * layout with the email and password fields hidden. The name loaded from NoomWalkSettings at start
 * is the baseline. The submit button is enabled only when the typed name differs from it or a new
 * picture has been taken, and leaving with changes asks for confirmation. Submitting shows a
 * progress dialog and first uploads any new picture to Amazon S3. It then sends the changes
 * through EditProfileTask, whose callbacks close the dialog and either finish with a toast or stay
 * with an error toast.
 */
package com.solveren.walk.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.android.common.aws.AmazonS3Uploader;
import com.solveren.walk.R;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.PictureController;
import com.solveren.walk.utils.RoundedImageViewUtils;
import com.solveren.walk.utils.ui.NoomWalkDialog;
import com.solveren.walk.utils.ui.TextUtils;
import com.solveren.walk.utils.ui.activity.BaseFragmentActivity;

import java.util.UUID;

public class EditProfileActivity extends BaseFragmentActivity implements
		View.OnFocusChangeListener, TextWatcher, View.OnClickListener,
		AmazonS3Uploader.OnAmazonS3FileUploadedListener, EditProfileTask.EditProfileListener {

	private EditText nameField;
	private ImageView profileImageView;
	private TextView submitButton;
	private ProgressDialog loadingDialog;
	/**
	 * The name stored in settings when the screen opened; every change check compares against it.
	 */
	private String name;

	/**
	 * Holds the picture state that hasPictureBeenTaken, getFilePath and getFileUri report; it is
	 * built from savedInstanceState.
	 */
	private PictureController pictureController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_in_email_screen);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setTitle(TextUtils.getTitle(this, R.string.settings_edit_profile_title ));

		//Load the current name
		NoomWalkSettings noomWalkSettings = new NoomWalkSettings(this);
		name = noomWalkSettings.getFullName();


		nameField = (EditText) findViewById(R.id.email_sign_in_name);
		submitButton = (TextView) findViewById(R.id.email_sign_in_submit);
		submitButton.setText(R.string.edit_profile_submit_button);

		//We don't allow the user to edit the email address or password - the text fields just go away
		findViewById(R.id.email_sign_in_email).setVisibility(View.GONE);
		findViewById(R.id.email_sign_in_password).setVisibility(View.GONE);

		nameField.setText(name);
		nameField.setOnFocusChangeListener(this);
		nameField.addTextChangedListener(this);

		String pictureUrl = noomWalkSettings.getPictureUrl();
		profileImageView = (ImageView) findViewById(R.id.email_sign_in_photo);
		// With no stored picture URL, the layout's default image and label stay.
		if (pictureUrl != null) {
			RoundedImageViewUtils.safelySetImageFromUri(this, profileImageView, Uri.parse(pictureUrl));
			TextView textView = (TextView) findViewById(R.id.email_sign_in_photo_text);
			textView.setText(R.string.edit_profile_change_picture);
		}

		pictureController = new PictureController(this, savedInstanceState);
		findViewById(R.id.email_sign_in_photo_button).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pictureController.openActionPickerDialog();
					}
				});

		submitButton.setOnClickListener(this);
		// Stays disabled until onTextChanged or onActivityResult sees a change.
		submitButton.setEnabled(false);
	}

	public void showDiscardChangesDialog() {

		//Check to see that the user has change something. Otherwise, just exit
		boolean nameHasChanged=false;
		boolean imageHasChanged=false;

		// contentEquals compares the characters of the field's Editable with the stored name, so
		// retyping the same name counts as unchanged.
		if (!name.contentEquals(nameField.getText())) {
			nameHasChanged=true;
		}

		imageHasChanged = pictureController.hasPictureBeenTaken();

		if (!nameHasChanged && !imageHasChanged ) {
			finish();
		} else {

			NoomWalkDialog.getDialogWithTwoButtons(this, R.string.edit_profile_discard_dialog,
					R.string.edit_profile_discard_yes, R.string.edit_profile_discard_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button leaves; the other just closes the dialog
							// and keeps the edits.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								finish();
							}
							dialog.dismiss();
						}
					}).show();
		}
	}

	@Override
	public void onBackPressed(){
		showDiscardChangesDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				showDiscardChangesDialog();
				break;
			default:
				break;
		}
		return false;
	}


	@Override
	public void onClick(View view) {
		// The progress dialog is dismissed only by the success or failure callbacks, so each path
		// below has to end in one of them.
		showLoadingDialog();

		// With a picture, the profile edit waits for OnAmazonS3FileUploaded; otherwise it runs at
		// once with no picture URL.
		if (pictureController.hasPictureBeenTaken()) {
			uploadUserImage();
		} else {
			editProfileWithImage(null);
		}
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		if (!focused) {
			EditText field = (EditText) view;

			// Only emptiness is checked when the name field loses focus.
			if (field.getText().length() == 0) {
				field.setError(getString(R.string.email_sign_in_required_field));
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
		// Re-evaluated from scratch on every keystroke: typing "Ann" back over a stored "Ann"
		// disables submit again unless a picture was taken.
		boolean nameChanged = !name.contentEquals(charSequence);
		boolean imageHasChanged = pictureController.hasPictureBeenTaken();
		submitButton.setEnabled(nameChanged || imageHasChanged);
	}

	private void showLoadingDialog () {
		Resources resources = getResources();
		loadingDialog = ProgressDialog.show(this, resources.getString(R.string.edit_profile_loading_headline),
				resources.getString(R.string.edit_profile_loading_text), true);
	}

	private void uploadUserImage() {
		if (pictureController.hasPictureBeenTaken()) {
			final String fileUrl = pictureController.getFilePath();

			// A random UUID names the upload, giving a path of the form /walk/<uuid>.jpeg so
			// uploads do not share a name.
			String uniqueFilename = UUID.randomUUID().toString();
			String uploadImagePath = String.format("/walk/%s.jpeg", uniqueFilename);

			// This activity is passed both as the context and as the listener that receives the
			// upload result.
			pictureController.uploadDownsampledPicture(uploadImagePath, fileUrl, this, this);
		}
	}

	private void editProfileWithImage(String pictureUrl) {
		String enteredName = null;

		// A null name tells EditProfileTask to leave the name out; only a changed name is sent.
		if (!name.contentEquals(nameField.getText())) {
			 enteredName = nameField.getText().toString();
		}

		if (enteredName == null && pictureUrl == null) {
			//We should never get here, since the submit button is inactive unless one or both change.
			//But just to be safe, we exit out of the screen here.
			finish();

		}

		EditProfileTask profileTask = new EditProfileTask(this, enteredName, pictureUrl, this);
		profileTask.execute();

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		pictureController.onActivityResult(requestCode, resultCode, data);

		if (pictureController.hasPictureBeenTaken()) {
			TextView textView = (TextView) findViewById(R.id.email_sign_in_photo_text);
			textView.setText(R.string.email_sign_in_photo_added);

			RoundedImageViewUtils.safelySetImageFromUri(this, profileImageView,
					pictureController.getFileUri());

			// A new picture alone is enough to allow submitting, even with the name unchanged.
			submitButton.setEnabled(true);
		}
	}


	@Override
	public void OnAmazonS3FileUploaded(Uri uri) {
		// The uploaded file's URI becomes the new picture URL sent to the server.
		editProfileWithImage(uri.toString());
	}

	@Override
	public void OnAmazonS3FileUploadFail(String e) {
		// An upload error takes the same path and generic message as a failed profile edit,
		// leaving the user on the screen.
		onEditProfileFailure(getString(R.string.edit_profile_failure));
	}

	@Override
	public void onEditProfileSuccess() {
		loadingDialog.dismiss();

		//Flag the settings to be reloaded
		NoomWalkSettings noomWalkSettings = new NoomWalkSettings(this);
		// Marks the settings for reloading; EditProfileTask stored the edited values before
		// calling back here.
		noomWalkSettings.setShouldReload(true);

		//Show the Toast Message
		Toast.makeText(this, R.string.edit_profile_success, Toast.LENGTH_LONG).show();

		//Finish out
		finish();
	}

	@Override
	public void onEditProfileFailure(String errorMessage) {
		loadingDialog.dismiss();
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}

}
