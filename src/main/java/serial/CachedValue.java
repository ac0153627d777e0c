package serial;

import conversion.ValueConverter;

import output.FieldName;
import output.ValueWriter;

import runtime.WriteContext;

/**
 * Holds one converted value and whether it has been written once, so later occurrences can be
 * emitted as references.
 */
public final class CachedValue {
	protected boolean written = false;

	public final ValueConverter<?> converter;
	public Object value;

	public CachedValue(final ValueConverter<?> converter) {
		super();
		this.converter = converter;
	}

	/**
	 * Converts at most once while the result is non-null; a null from the converter is not cached,
	 * so the next call converts again.
	 */
	public Object resolve(final Object input) {
		if (value == null)
			value = converter.convert(input);
		return value;
	}

	public void writeTo(final ValueWriter writer, final WriteContext context, final ReferenceWriter info) {
		// Set before writing, so a later writeIfChanged emits this value even if the write below
		// threw.
		written = true;
		if (writer.canWriteReferences()) {
			writer.writeReferenceId(value == null ? null : String.valueOf(value));
			return;
		}
		final FieldName fieldName = info.fieldName;
		if (fieldName != null) {
			writer.writeFieldName(fieldName);
			info.serializer.serialize(value, writer, context);
		}
	}

	/**
	 * Writes only when a value exists and it was already written or the field always uses
	 * references. Returns whether anything was written.
	 */
	public boolean writeIfChanged(final ValueWriter writer, final WriteContext context, final ReferenceWriter info) {
		final boolean ok = value != null && (written || info.alwaysAsReference);
		if (ok) {
			if (writer.canWriteReferences())
				writer.writeReference(String.valueOf(value));
			else
				info.serializer.serialize(value, writer, context);
		}
		return ok;
	}
}
