/*
 * Stores a whole Person as serialized text inside a single XML node. Both directions use the
 * shared serializer from NoctFactory, and missing text, empty text or "null" in any case reads
 * back as null.
 */
package com.pelrilor.data.util;

import com.pelrilor.data.base.Person;
import com.pelrilor.factory.NoctFactory;

import java.io.StringWriter;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class IsNullablePersonConverter implements Converter<Person> {

	@Override
	public Person read(InputNode node) throws Exception {
		Person value;
		String person_str;
		
		person_str = node.getValue();
		
		if (person_str == null)
			value = null;
		else if (person_str.equals(""))
			value = null;
		else if (person_str.equalsIgnoreCase("null"))
        	value = null;
        else
            value = NoctFactory.instance().getSerializer().read(Person.class, person_str);

		return value;
	}

	@Override
	public void write(OutputNode node, Person person) throws Exception {
		
		// The Person is written into a StringWriter first, so the nested document becomes this
		// node's plain text value.
		StringWriter sw = new StringWriter();
		NoctFactory.instance().getSerializer().write(person, sw);
		
		node.setValue(sw.toString());
	}

}
