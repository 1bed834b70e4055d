/*
 * Downloads a stored image whose body arrives as Base64 text and decodes it to bytes. start wraps
 * the bytes, container and id in a GetImageResponse inside a Bundle and lets every failure
 * propagate. startToOutput instead writes the image into a caller-supplied stream. If the EXIF
 * metadata carries an orientation tag, the image is first redrawn upright and re-encoded as JPEG;
 * otherwise the original bytes are copied unchanged. Neither method sends the access-token header;
 * access is governed only by the containerSas string appended to the URL.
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
import com.pelrilor.data.base.GetImageResponse;
import com.pelrilor.enumeration.ImageContainer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;

import org.json.JSONException;

public class GetImageWorker {

	public GetImageWorker() {}

	public static Bundle start(ImageContainer container, String containerSas, String imageId) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
		// The enum constant's name is lowercased to form the path segment, so a constant named ABC
		// maps to abc. containerSas is appended straight after the image id, so it must begin with
		// its own query delimiter.
		String getImageUrl = "http://storage.example/" + container.name().toLowerCase() + "/" + imageId + containerSas;
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(getImageUrl, 0);

		// The service returns the image as Base64 text, so the bytes are only usable after this
		// decode.
		byte[] image = Base64.decode(wsResult.wsResponse, Base64.DEFAULT);

		GetImageResponse imageResponse = new GetImageResponse(container, imageId, image);
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.pelrilor.getBlob", imageResponse);

		return bundle;
	}
	
	/**
	 * Returns false when the download fails or decodes to zero bytes, or when writing to out
	 * throws an IOException. It also returns true in several cases where nothing reached out, so
	 * true does not prove that image data was written.
	 */
	public static Boolean startToOutput(ImageContainer container, String containerSas, String imageId, OutputStream out) {
		String getImageUrl = "http://storage.example/" + container.name().toLowerCase() + "/" + imageId + containerSas;
		NetworkConnection.NetworkConnectionResult wsResult = null;
		try {
			wsResult = NetworkConnection.retrieveResponseFromService(getImageUrl, 0);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (RestClientException e1) {
			e1.printStackTrace();
		}

		// wsResult stays null only when one of the catches above ran.
		if (wsResult == null) {
			return false;
		} else {
			byte[] image = null;
			try {
				image = Base64.decode(wsResult.wsResponse, Base64.DEFAULT);
				
				if (image.length == 0) {
					return false;
				}
				
				ByteArrayInputStream in = new ByteArrayInputStream(image);
				BufferedInputStream bin = new BufferedInputStream(in);
				// The buffered wrapper reads through the ByteArrayInputStream, leaving it at or
				// near its end.
				Metadata metadata = ImageMetadataReader.readMetadata(bin, false);
				ExifIFD0Directory directory = metadata.getDirectory(ExifIFD0Directory.class);

				// Without a directory or an orientation tag, the bytes are written as they are and
				// no re-encoding takes place.
				if (directory != null && directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
					int orientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
					// The matrix starts as the identity, so an orientation value not listed below,
					// including 1, re-encodes the image without rotating it.
					Matrix bitmapMatrix = new Matrix();
					// EXIF orientation values
					switch (orientation) {
					    case 2: // flip horizontal
					        bitmapMatrix.postScale(-1,1);
					        break; 
					    case 3: // rotate 180
					        bitmapMatrix.postRotate(180);
					        break; 
					    case 4: // flip vertical
					        bitmapMatrix.postRotate(180);
					        bitmapMatrix.postScale(-1,1);
					        break; 
					    case 5: // transpose
					        bitmapMatrix.postRotate(90);
					        bitmapMatrix.postScale(-1,1);
					        break; 
					    case 6: // rotate 90
					        bitmapMatrix.postRotate(90);
					        break; 
					    case 7: // transverse
					        bitmapMatrix.postRotate(270);
					        bitmapMatrix.postScale(-1,1);
					        break; 
					    case 8: // rotate 270
					        bitmapMatrix.postRotate(270);
					        break; 
					    default:
					        break;
					}
					
					// A ByteArrayInputStream with no mark resets to its start, so the full image
					// is decoded again after the metadata reader consumed it.
					in.reset();
					
					Bitmap originalBitmap = BitmapFactory.decodeStream(in);
					// The final true turns on filtering, which smooths the pixels when the matrix
					// is applied. The matrix is applied to the bitmap's full width and height.
					Bitmap transformedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), bitmapMatrix, true);
					
					// Quality 100 is the highest JPEG setting, but the output is still re-encoded
					// and will not be identical to the downloaded bytes.
					transformedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} else {
					out.write(image);
				}
			} catch (IOException ioE) {
				ioE.printStackTrace();
				return false;
			} catch (IllegalStateException isE) {
				isE.printStackTrace();
			} catch (ImageProcessingException ipE) {
				// If metadata cannot be read, the undecorated image bytes are written instead, so
				// the caller still receives the picture as stored.
				if (image != null) {
					try {
						out.write(image);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (MetadataException mE) {
				if (image != null) {
					try {
						out.write(image);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return true;
		}
	}
}
