/*
 * Simple XML converter that reads and writes Date values as "yyyy-MM-dd'T'HH:mm:ss" text. Reading
 * turns a missing node, a null value or an empty value into the current time instead of null.
 */
package com.pelrilor.data.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class DateConverter implements Converter<Date>
{
	/**
	 * The date format to be used to format and parse.
	 */
	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	
    /**
     * Without the UTC zone, the device's default zone would shift every parsed and written value,
     * since the pattern carries no zone of its own.
     */
    public DateConverter()
    {
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
	@Override
    public Date read(InputNode node) throws Exception
    {
		Date date = null;
		String datestr;
		
		if (node == null)
			return new Date();
		
    	datestr = node.getValue();
    	
    	if (datestr == null)
    	{
    		date = new Date();
    	}
    	else if (datestr.equals(""))
        {
            date = new Date();
        }
        else
        {
        	// parse throws ParseException on text that does not match the pattern, and read passes
        	// it on to its caller.
        	date = formatter.parse(datestr);
        }

        return date;
    }

	@Override
    public void write(OutputNode node, Date date) throws Exception
    {
        node.setValue(formatter.format(date));
    }
}
