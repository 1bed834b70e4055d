/*
 * Shows another person's name, about text and picture. onCreate sends a person details request for
 * the id from the intent. handleRequestData then fills the views from the Person in the answer and
 * loads the picture through mImageFetcher.
 */
package com.pelrilor.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.pelrilor.R;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.base.Person;
import com.pelrilor.enumeration.ImageContainer;

/**
 * Read-only profile of another person (a guest), loaded by the id in the PersonId extra.
 */
public class UserDetailsActivity extends MingleBaseActivity
{
	/**
	 * Callers put the person's id under this key when starting the activity.
	 */
	public static final String INTENT_EXTRA_PERSON_ID = "com.pelrilor.extras.PersonId";

	private ImageView imgUserDetailsAvatar;
	private TextView txtUserDetailsName;
	private TextView txtUserDetailsAboutMe;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String personId = getIntent().getStringExtra(INTENT_EXTRA_PERSON_ID);
		// Without an id no request is sent, and the views keep their layout content.
		if (personId != null)
		{
			mRequestManager.addOnRequestFinishedListener(this);
			mRequestIds.add(mRequestManager.getPersonDetails(personId));
		}
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.activity_user_details);
	}

	@Override
	protected void bindViews()
	{
		imgUserDetailsAvatar = (ImageView) findViewById(R.id.imgUserDetailsAvatar);
		txtUserDetailsName = (TextView) findViewById(R.id.txtUserDetailsName);
		txtUserDetailsAboutMe = (TextView) findViewById(R.id.txtUserDetailsAboutMe);
	}

	@Override
	protected void handleRequestData(Bundle payload)
	{
		Person person = payload.getParcelable("com.pelrilor.accountPerson");
		// A payload without a person is ignored.
		if (person != null)
		{
			txtUserDetailsName.setText(person.DisplayName);
			txtUserDetailsAboutMe.setText(person.AboutMe);
			if (person.ImageRef != null)
			{
				// The key combines the person image container, that container's SAS from
				// MemoryProvider and the person's image reference; 300 is the size passed to
				// GetImageRequest.
				ImageKey key = new ImageKey(ImageContainer.PersonImages,
						mMemoryProvider.getContainerSas(ImageContainer.PersonImages), person.ImageRef);
				mImageFetcher.loadImage(new GetImageRequest(key, 300), imgUserDetailsAvatar);
			}
			else
			{
				// A person without an image gets the no_image drawable.
				imgUserDetailsAvatar.setImageResource(R.drawable.no_image);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// back to the event this guest was picked from
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
