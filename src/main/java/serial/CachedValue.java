/*
 * Caches one Jackson object id per value and writes it to JSON. resolve creates the id once from
 * the generator, and writeTo emits it with the full object. Later, writeIfChanged emits only a
 * reference, and only after writeTo has run or when the writer info says always-as-id.
 */
package serial;

import com.fasterxml.jackson.annotation.ObjectIdGenerator;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.SerializableString;

import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.impl.ObjectIdWriter;

import java.io.IOException;

public final class CachedValue {
	protected boolean written = false;

	public final ObjectIdGenerator<?> converter;
	public Object value;

	public CachedValue(final ObjectIdGenerator<?> converter) {
		super();
		this.converter = converter;
	}

	/**
	 * The id is generated only while value is null, so later calls return the first id whatever
	 * input they get.
	 */
	public Object resolve(final Object input) {
		if (value == null)
			value = converter.generateId(input);
		return value;
	}

	/**
	 * Marks the id as written first, so later writeIfChanged calls may emit a bare reference;
	 * formats with native object ids take the id as a string.
	 */
	public void writeTo(final JsonGenerator writer, final SerializerProvider context, final ObjectIdWriter info) throws IOException {
		written = true;
		if (writer.canWriteObjectId()) {
			writer.writeObjectId(value == null ? null : String.valueOf(value));
			return;
		}
		// Without native ids, the id is written as an ordinary property; with no property name
		// nothing is written, though written is already true.
		final SerializableString fieldName = info.propertyName;
		if (fieldName != null) {
			writer.writeFieldName(fieldName);
			info.serializer.serialize(value, writer, context);
		}
	}

	public boolean writeIfChanged(final JsonGenerator writer, final SerializerProvider context, final ObjectIdWriter info) throws IOException {
		// False means no reference was written, so the caller must still serialize the full
		// object.
		final boolean ok = value != null && (written || info.alwaysAsId);
		if (ok) {
			if (writer.canWriteObjectId())
				writer.writeObjectRef(String.valueOf(value));
			else
				info.serializer.serialize(value, writer, context);
		}
		return ok;
	}
}
