/*
 * Simple XML converter for ResponseStatus text. "Ok" and "Error" are read ignoring case, and
 * anything else, including a missing value, reads as Error.
 */
package com.pelrilor.data.util;

import com.pelrilor.data.base.ResponseStatus;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class ResponseStatusConverter implements Converter<ResponseStatus> {

	@Override
	public ResponseStatus read(InputNode node) throws Exception
	{
		String status = node.getValue();

        if (status != null)
        {
          if (status.equalsIgnoreCase("Ok"))
            return ResponseStatus.Ok;

          if (status.equalsIgnoreCase("Error"))
            return ResponseStatus.Error;
        }

        return ResponseStatus.Error;
	}

	@Override
	public void write(OutputNode node, ResponseStatus status) throws Exception 
	{
		// Every constant other than Ok falls to the default branch and is written as "Error".
		switch(status)
		{
			default:
			case Error:
				node.setValue("Error");
				break;
			case Ok:
				node.setValue("Ok");
				break;			
		}
	}

}
