/*
 * Simple XML converter that maps Gender to and from its name as text. Reading ignores case, and an
 * absent or unknown value becomes None.
 */
package com.pelrilor.data.util;

import com.pelrilor.data.base.Gender;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class GenderConverter implements Converter<Gender> {

	@Override
	public Gender read(InputNode node) throws Exception
	{
		// "male" and "MALE" both read as Male. Any other text falls through to None.
		String gender = node.getValue();

        if (gender != null)
        {
          if (gender.equalsIgnoreCase("None"))
            return Gender.None;

          if (gender.equalsIgnoreCase("Male"))
        	  return Gender.Male;
          
          if (gender.equalsIgnoreCase("Female"))
        	  return Gender.Female;
        }

        return Gender.None;
	}

	@Override
	public void write(OutputNode node, Gender gender) throws Exception
	{
		// The default label shares None's branch, so any constant other than Male or Female is
		// written as "None".
		switch(gender)
		{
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
