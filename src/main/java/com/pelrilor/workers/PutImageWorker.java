/*
 * Uploads image bytes as a new blob named by a random UUID and returns that name. The bytes are
 * first checked for an EXIF orientation tag. When the tag is present, the image is decoded,
 * rotated or mirrored upright through a Matrix, and re-encoded as JPEG; otherwise the original
 * bytes go up unchanged. In both cases the body sent is Base64 text, and the only result is the
 * UUID string under "com.pelrilor.putBlob".
 */
package com.pelrilor.workers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.enumeration.ImageContainer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class PutImageWorker 
{
	public static Bundle start(ImageContainer container, String containerSas, byte[] imageData)
			throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		// A fresh UUID per call gives each upload its own blob name, so repeated uploads of the
		// same image don't overwrite one another.
		UUID guid = UUID.randomUUID();
		
		// The container part is the enum constant lower-cased, e.g. PersonImages gives
		// "personimages". containerSas is appended directly after the UUID, so any query string it
		// holds must supply its own leading '?'.
		String requestURL =
				"http://storage.example/" + container.name().toLowerCase() + "/" + guid.toString() + containerSas;
		
		ArrayList<Header> headerList = new ArrayList<Header>();
        headerList.add(new BasicHeader("Content-Type", "application/octet-stream"));
        headerList.add(new BasicHeader("x-ms-blob-type", "BlockBlob"));
        
        ByteArrayInputStream inputStream = new ByteArrayInputStream(imageData);
        
        String imageToPut = null;
        
        try
        {
        	// The metadata is read through a buffer wrapped around the same ByteArrayInputStream,
        	// which leaves that stream partly consumed.
        	Metadata metadata = ImageMetadataReader.readMetadata(new BufferedInputStream(inputStream), false);
        	
        	ExifIFD0Directory exifIFD0Directory = metadata.getDirectory(ExifIFD0Directory.class);
        	
        	// Without an IFD0 directory or an orientation tag, the bytes are sent as given, with
        	// no decode or recompression.
        	if (exifIFD0Directory == null || !exifIFD0Directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
        	{
        		//No EXIF data.
        		imageToPut = Base64.encodeToString(imageData, Base64.DEFAULT);
        	}
        	else
        	{
        		int orientation = exifIFD0Directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
        		
        		Matrix bitmapMatrix = new Matrix();
        		
        		// Values 1 to 8 are the EXIF orientations. Any other value leaves the matrix as
        		// identity, but the image is still decoded and re-encoded below.
        		switch (orientation)
        		{
        			case 1:
        				//Normal orientation, no transformation needed.
        				break;
        			case 2:
        				//Transform X
        				bitmapMatrix.postScale(-1, 1);
        				break;
        			case 3:
        				//Rotate 180
        				bitmapMatrix.postRotate(180);
        				break;
        			case 4:
        				//Rotate 180, transform X
        				bitmapMatrix.postRotate(180);
        				// postScale is concatenated after the rotation already in the matrix, so
        				// the image is rotated first and then mirrored horizontally.
        				bitmapMatrix.postScale(-1, 1);
        				break;
        			case 5:
        				//Rotate 90, transform X
        				bitmapMatrix.postRotate(90);
        				bitmapMatrix.postScale(-1, 1);
        				break;
        			case 6:
        				//Rotate 90
        				bitmapMatrix.postRotate(90);
        				break;
        			case 7:
        				//Rotate 270, transform X
        				bitmapMatrix.postRotate(270);
        				bitmapMatrix.postScale(-1, 1);
        				break;
        			case 8:
        				//Rotate 270
        				bitmapMatrix.postRotate(270);
        				break;
        		}
        		
        		// ByteArrayInputStream.reset returns to its mark, which is the start because none
        		// was set, so the decoder reads the whole image again.
        		inputStream.reset();
        		
        		Bitmap imageBitmap = BitmapFactory.decodeStream(inputStream);
            	
            	Bitmap bitmapProper = Bitmap.createBitmap(imageBitmap,
            			0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), bitmapMatrix, true);
            	
            	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            	
            	// The output is JPEG at the highest quality setting, whatever format the input
            	// bytes were in.
            	bitmapProper.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            	
            	imageToPut = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        	}
        }
        catch (ImageProcessingException e)
        {
        	// Unreadable metadata falls back to uploading the original bytes unchanged.
        	imageToPut = Base64.encodeToString(imageData, Base64.DEFAULT);
        }
        catch (MetadataException e)
        {
        	imageToPut = Base64.encodeToString(imageData, Base64.DEFAULT);
        }
		
		NetworkConnection.retrieveResponseFromService(requestURL,
				2, null, headerList, false, null, imageToPut);
		
		Bundle resultData = new Bundle();
		resultData.putString("com.pelrilor.putBlob", guid.toString());
		
		return resultData;
	}
}
