/*
 * Shows and edits the signed-in user's profile, using the Person held by MemoryProvider. onResume
 * asks the host activity to load person details and fills the views at once, and onPersonLoaded
 * and onImageLoaded fill them again when called. startEdit unlocks the fields and stopEdit locks
 * them again. While editing, tapping the avatar picks a gallery image, resolves its file path,
 * runs the crop activity and keeps the cropped bitmap as a pending avatar. The update button
 * writes the field values into that same Person and passes it to the host's updateUser, with JPEG
 * bytes when a new avatar is pending.
 */
package com.pelrilor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImage;
import com.pelrilor.data.base.Gender;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.base.Person;
import com.pelrilor.data.util.StringHelper;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.interfaces.IMainActivity;
import com.pelrilor.provider.MemoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.util.Date;

public final class UserDetailsFragment extends ImageCacheSherlockFragment {
	
	/**
	 * Request code for the gallery pick; its result resolves a file path and starts the crop step.
	 */
	public static final int CHOOSE_PICTURE_CODE	= 1234;
	/**
	 * Request code for the crop activity, whose result extras carry the cropped bitmap.
	 */
	public static final int CROP				= 2345;


	
	//////////////////////////
	// Other, utility fields
	//////////////////////////
	
	private MemoryProvider mMemoryProvider = MemoryProvider.getInstance();
	
	/**
	 * Host activity, set in onAttach and cleared in onDetach; it loads and saves the person.
	 */
	private IMainActivity mMainActivity;
	
	/**
	 * Set by startEdit and cleared by stopEdit; the avatar click opens the gallery only while it
	 * is true.
	 */
	private boolean mIsEditing = false;

	/**
	 * Cropped image waiting to be saved; null means the stored avatar is kept. Cleared by stopEdit
	 * and after an update.
	 */
	private Bitmap mNewAvatar;

	//////////////////////////
	// UI Components
	//////////////////////////

	private ImageView imgPersonAvatar;
	/**
	 * Shows the pending avatar in place of imgPersonAvatar; the two views are swapped by
	 * visibility, never shown together.
	 */
	private ImageView imgNewPersonAvatar;
	private EditText editTextPersonDisplayName;
	private EditText editTextPersonAboutMe;
	private RadioGroup rgGender;
	private RadioButton rb_male;
	private RadioButton rb_female;
	private TextView txtPersonGender;
	private EditText editTxtPersonPhone;
	private TextView txtTextPersonBirthDay;
	private TextView txtPersonEmail;
	private EditText editTextAddressStreet;
	private EditText editTextAddressPostNumber;
	private EditText editTextAddressCity;
	private EditText editTextAddressState;
	private Button btnUpdatePerson;
	private Button btnCancelUpdatePerson;
	
	
	public static UserDetailsFragment newInstance() {
		return new UserDetailsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast makes a host without IMainActivity fail as soon as it attaches, with a
			// message naming the activity.
			mMainActivity = (IMainActivity)activity;
		}
		catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement IMainActivity");
	    }
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        mMainActivity = null;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_details, container, false);
		bindViews(view);
		return view;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Any person MemoryProvider already holds is shown at once by the next line; the views are
        // filled again whenever onPersonLoaded is called.
        mMainActivity.getPersonDetails();
        setPersonData();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so any pending avatar and the views stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_PICTURE_CODE:
				Uri selectedImage = data.getData();
	            // The picked content URI is turned into a file path through the media provider's
	            // DATA column, because the crop activity is given a file URI.
	            String[] filePathColumn = {MediaStore.Images.Media.DATA};

	            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	            String selectedFilePath = null;
	            if (cursor != null) {
	                // An empty cursor, or a null in the DATA column, leaves no file to crop.
	                if (cursor.moveToFirst()) {
	                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

	                    selectedFilePath = cursor.getString(columnIndex);
	                }
	                cursor.close();
	            }
	            if (selectedFilePath != null) {
	                Intent intent = new Intent(getActivity(), CropImage.class);
            		intent.setData(Uri.fromFile(new File(selectedFilePath)));
            		// Crop options: a 200 by 200 aspect, so a square frame, and a 300 by 300
            		// output; return-data puts the bitmap into the result extras under "data".
            		intent.putExtra("crop", "true");
            		intent.putExtra("aspectX", 200);
            		intent.putExtra("aspectY", 200);
            		intent.putExtra("outputX", 300);
            		intent.putExtra("outputY", 300);
            		intent.putExtra("scale", true);
            		intent.putExtra("noFaceDetection", false);
            		intent.putExtra("return-data", true);
            		
            		startActivityForResult(intent, CROP);
	            } else {
		            // Reached when the provider gave no cursor, no row or no path, so cropping
		            // cannot start.
		            Toast.makeText(getActivity(), R.string.failed_to_initialize_foto, Toast.LENGTH_SHORT).show();
	            }
				
				break;
			case CROP:
				// A bitmap replaces the shown avatar and becomes pending; a null bitmap drops any
				// pending one and brings back the stored image; missing extras change nothing.
				Bundle extras = data.getExtras();

				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						mNewAvatar = photo;
						
						imgNewPersonAvatar.setImageBitmap(photo);
						imgPersonAvatar.setVisibility(View.GONE);
						imgNewPersonAvatar.setVisibility(View.VISIBLE);
					} else {
						mNewAvatar = null;
						imgPersonAvatar.setVisibility(View.VISIBLE);
						imgNewPersonAvatar.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	}
	
	public void onPersonLoaded()
	{
		setPersonData();
	}
	
	public void onImageLoaded()
	{
		setPersonData();
	}
	
	/**
	 * The email view is never enabled here, so it stays read-only while editing. The gender label
	 * is swapped for the radio group.
	 */
	public void startEdit()
	{
		mIsEditing = true;
		editTextPersonAboutMe.setEnabled(true);
		editTextPersonDisplayName.setEnabled(true);
		editTxtPersonPhone.setEnabled(true);
		txtTextPersonBirthDay.setEnabled(true);
		editTextAddressStreet.setEnabled(true);
		editTextAddressPostNumber.setEnabled(true);
		editTextAddressCity.setEnabled(true);
		editTextAddressState.setEnabled(true);
		
		txtPersonGender.setVisibility(View.GONE);
		rgGender.setVisibility(View.VISIBLE);

		btnUpdatePerson.setVisibility(View.VISIBLE);
		btnCancelUpdatePerson.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Field text is not reset here; the cancel handler calls setPersonData first. Any pending
	 * avatar is discarded and the stored image is shown again.
	 */
	public void stopEdit()
	{
		mIsEditing = false;
		editTextPersonAboutMe.setEnabled(false);
		editTextPersonDisplayName.setEnabled(false);
		editTxtPersonPhone.setEnabled(false);
		txtTextPersonBirthDay.setEnabled(false);
		editTextAddressStreet.setEnabled(false);
		editTextAddressPostNumber.setEnabled(false);
		editTextAddressCity.setEnabled(false);
		editTextAddressState.setEnabled(false);
		
		txtPersonGender.setVisibility(View.VISIBLE);
		rgGender.setVisibility(View.GONE);

		btnUpdatePerson.setVisibility(View.GONE);
		btnCancelUpdatePerson.setVisibility(View.GONE);
		
		mNewAvatar = null;
		imgPersonAvatar.setVisibility(View.VISIBLE);
		imgNewPersonAvatar.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing when MemoryProvider holds no person. Display name, about me and email are
	 * always overwritten, while the other views keep their old text when the matching value is
	 * null.
	 */
	private void setPersonData() {
		if (mMemoryProvider.getPerson() != null) {
			Person person = mMemoryProvider.getPerson();

			// Loading user data
			editTextPersonDisplayName.setText(person.DisplayName);
			editTextPersonAboutMe.setText(person.AboutMe);
			txtPersonEmail.setText(person.Email);

			if (person.MobilePhone != null)
				editTxtPersonPhone.setText(person.MobilePhone);
			

			if (person.DateOfBirth != null) {
				// Only a birthday before the current time is shown; otherwise the view keeps its
				// previous text.
				if (person.DateOfBirth.before(new Date()))
					txtTextPersonBirthDay.setText(ViewHelper.BirthdayFormat.format(person.DateOfBirth));
			}

			if (person.Gender != null) {
				switch(person.Gender) {
					case Male:
						// Checking the matching radio button keeps the group in step with the
						// label, so an update that never touches gender saves the stored value
						// again.
						rb_male.setChecked(true);
						txtPersonGender.setText(getString(R.string.male));
						break;
					case Female:
						rb_female.setChecked(true);
						txtPersonGender.setText(getString(R.string.female));
						break;
					// Any other value, such as Gender.None, leaves both the radio group and the
					// label as they were.
					default:
						break;
				}
			}
			
			if (person.Address != null) {
				editTextAddressStreet.setText(person.Address.StreetAndNumber);
				editTextAddressPostNumber.setText(person.Address.PostalCode);
				editTextAddressCity.setText(person.Address.City);
				editTextAddressState.setText(person.Address.Country);
			}

			if (person.ImageRef != null) {
				// Loads the stored avatar at size 300 into imgPersonAvatar; without an ImageRef
				// the view keeps whatever it shows.
				ImageKey key = new ImageKey(ImageContainer.PersonImages,
	        			mMemoryProvider.getContainerSas(ImageContainer.PersonImages),
	        			person.ImageRef);
				GetImageRequest imgRequest = new GetImageRequest(key, 300);
				mImageFetcher.loadImage(imgRequest, imgPersonAvatar);
			}
		}
	}

	private void bindViews(View view) {
		//////////////////////////
		// User personal details
		//////////////////////////
		
		//Displaying profile image
		imgPersonAvatar = (ImageView) view.findViewById(R.id.imgPersonAvatar);
		imgNewPersonAvatar = (ImageView) view.findViewById(R.id.imgNewPersonAvatar);
		imgPersonAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsEditing) {
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	            	// The chosen image comes back to onActivityResult under CHOOSE_PICTURE_CODE.
	            	startActivityForResult(i, CHOOSE_PICTURE_CODE);
				}
			}
		});

		this.rgGender = (RadioGroup) view.findViewById(R.id.rgGender);
		rgGender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A tap beside the buttons hands in the group itself, which is no radio button.
				boolean checked = view instanceof RadioButton && ((RadioButton) view).isChecked();

				// Check which radio button was clicked
				switch(view.getId()) {
				    case R.id.radio_male:
				       if (checked)
				    	   txtPersonGender.setText(getString(R.string.male));
				        break;
				    case R.id.radio_female:
				        if (checked)
				        	txtPersonGender.setText(getString(R.string.female));
				        break;
				}
			}
		});

		this.rb_male = (RadioButton) view.findViewById(R.id.radio_male);
		this.rb_female = (RadioButton) view.findViewById(R.id.radio_female);
		this.txtPersonGender = (TextView) view.findViewById(R.id.txtPersonGender);

		this.txtTextPersonBirthDay = (TextView) view.findViewById(R.id.editTextPersonBirthDay);
		txtTextPersonBirthDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker receives the birthday view; on update, that view's text is parsed
				// with BirthdayFormat, for example "09.10.2013".
				DatePickerFragment newFragment = new DatePickerFragment(txtTextPersonBirthDay);
				newFragment.setRetainInstance(true);
			    newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
		});


		this.editTextPersonDisplayName = (EditText) view.findViewById(R.id.editTextPersonDisplayName);
		this.editTextPersonAboutMe = (EditText) view.findViewById(R.id.editTextPersonAboutMe);
		this.editTxtPersonPhone = (EditText) view.findViewById(R.id.editTxtPersonPhone);
		this.editTextAddressStreet = (EditText) view.findViewById(R.id.editTextAddressStreet);
		this.editTextAddressPostNumber = (EditText) view.findViewById(R.id.editTextAddressPostNumber);
		this.editTextAddressCity = (EditText) view.findViewById(R.id.editTextAddressCity);
		this.editTextAddressState = (EditText) view.findViewById(R.id.editTextAddressState);
		this.txtPersonEmail = (TextView) view.findViewById(R.id.txtPersonEmail);

		this.btnUpdatePerson = (Button) view.findViewById(R.id.btnUpdatePerson);
		this.btnUpdatePerson.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the display name is trimmed, and it must be non-empty after trimming, so "
				// " is rejected with a toast and nothing is saved.
				String inputDisplayName = editTextPersonDisplayName.getText().toString().trim();
				String inputAboutMe = editTextPersonAboutMe.getText().toString();
				String inputMobilePhone = editTxtPersonPhone.getText().toString();
				String inputBirthday = txtTextPersonBirthDay.getText().toString();
				String inputAddressStreet = editTextAddressStreet.getText().toString();
				String inputAddressPostNumber = editTextAddressPostNumber.getText().toString();
				String inputAddressCity = editTextAddressCity.getText().toString();
				String inputAddressState = editTextAddressState.getText().toString();
				
				if (inputDisplayName != null && !inputDisplayName.equals("")) {
					// The Person held by MemoryProvider is changed in place, so the held copy
					// carries the edits even before the host saves them.
					Person updatedPerson = mMemoryProvider.getPerson();
					updatedPerson.DisplayName = inputDisplayName;
					updatedPerson.AboutMe = inputAboutMe;
					updatedPerson.MobilePhone = inputMobilePhone;
					updatedPerson.Address.StreetAndNumber = inputAddressStreet;
					updatedPerson.Address.PostalCode = inputAddressPostNumber;
					updatedPerson.Address.City = inputAddressCity;
					updatedPerson.Address.Country = inputAddressState;
					
					//Get gender
					int selectedId = rgGender.getCheckedRadioButtonId();
					// When neither button is checked, the default branch stores Gender.None.
					switch(selectedId) {
					    case R.id.radio_male:
					    	updatedPerson.Gender = Gender.Male;
					        break;
					    case R.id.radio_female:
					    	updatedPerson.Gender = Gender.Female;
					        break;
					    default:
					    	updatedPerson.Gender = Gender.None;
					}
					
					//Get birthday
					if (!StringHelper.isNullOrEmpty(inputBirthday)) {
						try {
							updatedPerson.DateOfBirth = ViewHelper.BirthdayFormat.parse(inputBirthday);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					
					//Get avatar image
					if (mNewAvatar != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// JPEG at quality 80; the host gets these bytes, or null when no new
						// avatar is pending.
						mNewAvatar.compress(Bitmap.CompressFormat.JPEG, 80, stream);
						mMainActivity.updateUser(updatedPerson, stream.toByteArray());

					} else {
						mMainActivity.updateUser(updatedPerson, null);
					}
					// After the hand-off, these two fields are emptied and stopEdit locks the form
					// and clears the pending avatar.
					editTextPersonDisplayName.setText(null);
					editTextPersonAboutMe.setText(null);
					mNewAvatar = null;
					stopEdit();
				} else {
					Toast.makeText(getActivity(), getString(R.string.nick_empty_error), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		this.btnCancelUpdatePerson = (Button) view.findViewById(R.id.btnCancelUpdatePerson);
		this.btnCancelUpdatePerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refilling from the held person before locking undoes unsaved edits, but only for
				// fields whose stored value is not null.
				setPersonData();
				stopEdit();
			}
		});
	}
}
