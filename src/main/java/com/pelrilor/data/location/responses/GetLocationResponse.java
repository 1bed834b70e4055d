/*
 * Simple XML maps this response onto one event location, and because strict is false, elements
 * other than EventLocation are skipped.
 */
package com.pelrilor.data.location.responses;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.location.EventLocation;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetLocationResponse", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetLocationResponse extends Response {
    /**
     * This element is required by default, so reading XML that has no EventLocation element fails
     * instead of leaving the field null.
     */
    @Element
    public EventLocation EventLocation;
}
