package com.pelrilor.data.util;

import com.pelrilor.data.base.Gender;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class GenderConverter implements Converter<Gender> {

	@Override
	public Gender read(InputNode node) throws Exception
	{
		// Matching ignores case. A null or unrecognised value falls back to None.
		String status = node.getValue();

        if (status != null)
        {
          if (status.equalsIgnoreCase("None"))
            return Gender.None;

          if (status.equalsIgnoreCase("Male"))
        	  return Gender.Male;
          
          if (status.equalsIgnoreCase("Female"))
        	  return Gender.Female;
        }

        return Gender.None;
	}

	@Override
	public void write(OutputNode node, Gender status) throws Exception
	{
		switch(status)
		{
			// default shares the None branch, so any enum value without its own case is written as
			// "None".
			default:
			case None:
				node.setValue("None");
				break;
			case Male:
				node.setValue("Male");
				break;
			case Female:
				node.setValue("Female");
			break;	
		}
	}

}
