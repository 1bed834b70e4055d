/*
 * Joins non-empty address parts into one comma-separated line. A part that is null or empty is
 * skipped, so no stray separators appear.
 */
package com.pelrilor.data.util;

public class AddressBuilder 
{

	public static String createNameAndCityString(String name, String city)
	{
		// Only the city is checked here. For example, ("Cafe", "Lyon") gives "Cafe, Lyon" and
		// ("Cafe", "") gives "Cafe".
		if (city != null && city.equals("") == false)
			return name + ", " + city;
		
		return name;
	}
	
	public static String createStreetAndCityString(String street, String city)
	{
		String address = "";
		
		if (street != null && street.equals("") == false)
			address += street;
		
		if (city != null && city.equals("") == false)
			address += (address.equals("") ? "" : ", ") + city;
		
		return address;
		
	}
	
	public static String createAddressString(String street, String city, String country)
	{
		String address = "";
		
		if (street != null && street.equals("") == false)
			address += street;
		
		if (city != null && city.equals("") == false)
			address += (address.equals("") ? "" : ", ") + city;
		
		if (country != null && country.equals("") == false)
			address += (address.equals("") ? "" : ", ") + country;
		
		return address;
	}
	
}
