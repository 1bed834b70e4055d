/*
 * Shows one event location, loaded by id, and lets the user mark it as a favorite or open it on a
 * map. onCreate requests the location using the id from the intent extra. handleRequestData
 * receives that response and the two favorite responses, telling them apart by their bundle keys.
 * The location response fills the text views, loads the picture if there is one and sets the star,
 * while the favorite responses flip mLocation.IsFavorite and redraw the star. The map button and
 * the menu item both go through MapsHelper and do nothing until the location has loaded.
 */
package com.pelrilor.activities;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelrilor.R;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.base.Response;
import com.pelrilor.data.location.EventLocation;
import com.pelrilor.data.location.responses.GetLocationResponse;
import com.pelrilor.data.util.AddressBuilder;
import com.pelrilor.data.util.MapsHelper;
import com.pelrilor.enumeration.ImageContainer;

public class LocationDetailsActivity extends MingleBaseActivity
{
    TextView txtLocationName;
    TextView txtLocationAddress;
    TextView txtLocationDescription;
    ImageView imgLocationImage;
    ImageView imgBtnEventSummaryFavorite;
    ImageButton btnShowLocation;

    /**
     * Id from the intent extra. When it is null no request is made and the views stay empty.
     */
    private String mSelectedLocationId;
    /**
     * Set from the location response and null until it arrives.
     */
    private EventLocation mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSelectedLocationId = getIntent().getStringExtra("com.pelrilor.extras.locationId");
        if (mSelectedLocationId != null)
        {
            // The listener is registered before the request so the response reaches
            // handleRequestData.
            mRequestManager.addOnRequestFinishedListener(this);
            mRequestIds.add(mRequestManager.getLocation(mSelectedLocationId));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("com.pelrilor.extras.locationId", mSelectedLocationId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.activity_location_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.btnShowLocation:
                // Until the location has loaded there is nothing to show.
                if (mLocation != null)
                    MapsHelper.showLocationOnMap(this, mLocation.Latitude, mLocation.Longitude, mLocation.Name);
                // After showing the map, the item is also passed to super, and its return value
                // becomes the result.
                result = super.onOptionsItemSelected(item);
                break;
            case R.id.btnToggleFavorite:
                // Requests the opposite of the current flag. mLocation.IsFavorite itself is
                // updated in handleRequestData when the response arrives. Before the location has
                // loaded the tap does nothing.
                if (mLocation == null)
                {
                    break;
                }
                if (mLocation.IsFavorite)
                {
                    removeFavoriteLocation();
                }
                else
                {
                    addFavoriteLocation();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void handleRequestData(Bundle payload)
    {
        // The keys are checked in order: location, then favorite created, then favorite deleted. A
        // favorite response only follows a toggle, and a toggle requires mLocation to be set, so
        // the branches below can use it.
        GetLocationResponse response = payload.getParcelable("com.pelrilor.location");
        if (response != null)
        {
            mLocation = response.EventLocation;
            loadLocationData();
        }
        else
        {
            Response baseRespose = payload.getParcelable("com.pelrilor.locations.createFavoriteResponse");
            if (baseRespose != null)
            {
                // The flag is set from which key arrived, not from the response contents; any
                // non-null response counts.
                mLocation.IsFavorite = true;
                invalidateFavoriteIndicator();
                // The toast text is the location name followed directly by the resource string,
                // with no separator added here.
                Toast.makeText(this, mLocation.Name + getResources().getString(R.string.favorite_added), Toast.LENGTH_LONG).show();
            }
            else
            {
                baseRespose = payload.getParcelable("com.pelrilor.locations.deleteFavoriteResponse");
                if (baseRespose != null)
                {
                    mLocation.IsFavorite = false;
                    invalidateFavoriteIndicator();
                    Toast.makeText(this, mLocation.Name + getResources().getString(R.string.favorite_removed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.activity_location_summary);
    }

    @Override
    protected void bindViews()
    {
        txtLocationName = (TextView) findViewById(R.id.txtLocationName);
        txtLocationAddress = (TextView) findViewById(R.id.txtLocationAddress);
        txtLocationDescription = (TextView) findViewById(R.id.txtLocationDescription);
        imgLocationImage = (ImageView) findViewById(R.id.imgLocationImage);
        imgBtnEventSummaryFavorite = (ImageView) findViewById(R.id.imgBtnEventSummaryFavorite);

        btnShowLocation = (ImageButton) findViewById(R.id.btnShowLocation);
        btnShowLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same guard as the menu item: the tap does nothing until the location has loaded.
                if (mLocation != null)
                    MapsHelper.showLocationOnMap(LocationDetailsActivity.this, mLocation.Latitude, mLocation.Longitude, mLocation.Name);
            }
        });
    }

    private void loadLocationData()
    {
        if (mLocation != null)
        {
            txtLocationName.setText(mLocation.Name);
            txtLocationAddress.setText(
                    AddressBuilder.createAddressString(mLocation.Street, mLocation.City, mLocation.Country)
            );
            txtLocationDescription.setText(mLocation.Description);
            // The image view is made visible only when there is an image; otherwise it keeps the
            // visibility set by the layout.
            if (mLocation.ImageRef != null)
            {
                ImageKey key = new ImageKey(ImageContainer.Images, mMemoryProvider.getContainerSas(ImageContainer.Images), mLocation.ImageRef);
                GetImageRequest request = new GetImageRequest(key, getOptimalScreenSize());
                mImageFetcher.loadImage(request, imgLocationImage);
                imgLocationImage.setVisibility(View.VISIBLE);
            }
            // Draws the star for the loaded favorite state.
            invalidateFavoriteIndicator();
        }
    }

    /**
     * Requires mLocation to be non-null, which onOptionsItemSelected checks before calling.
     */
    public void addFavoriteLocation()
    {
        mRequestManager.addOnRequestFinishedListener(this);
        mRequestIds.add(mRequestManager.createLocationFavorite(mLocation.Id, mMemoryProvider.getUserId()));
    }

    public void removeFavoriteLocation()
    {
        mRequestManager.addOnRequestFinishedListener(this);
        mRequestIds.add(mRequestManager.deleteLocationFavorite(mLocation.Id, mMemoryProvider.getUserId()));
    }

    /**
     * Draws the star to match IsFavorite. Nothing changes before the location has loaded.
     */
    private void invalidateFavoriteIndicator()
    {
        if (mLocation != null)
        {
            if (mLocation.IsFavorite)
            {
                imgBtnEventSummaryFavorite.setBackgroundResource(R.drawable.star_selected);
            }
            else
            {
                imgBtnEventSummaryFavorite.setBackgroundResource(R.drawable.star);
            }
        }
    }
}
