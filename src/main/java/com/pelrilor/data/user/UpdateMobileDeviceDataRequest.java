/*
 * XML request body that reports this device's identifier, with the device type fixed to one
 * platform.
 */
package com.pelrilor.data.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "UpdateMobileDeviceDataRequest", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class UpdateMobileDeviceDataRequest {
	public UpdateMobileDeviceDataRequest(String mobileDeviceId) {
		MobileDeviceId = mobileDeviceId;
		// The type is set to "Android" for every instance, so only the id differs between
		// requests.
		MobileDeviceType = "Android";
    }
	
	/**
	 * The id is optional, so a null id sends the request without a MobileDeviceId element.
	 */
	@Element(required = false)
	public String MobileDeviceId;
	
	@Element(required = false)
	public String MobileDeviceType;
}
