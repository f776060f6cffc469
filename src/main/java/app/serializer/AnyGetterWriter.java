/*
 * Writes the entries of the map returned by a bean's any-getter accessor into the JSON output. The
 * constructor keeps the value serializer and, when it is a MapSerializer, a typed view of it.
 * resolve swaps in the serializer contextualized for the property and refreshes that view, and
 * configure sets the accessor's access according to the mapper setting. serializeAnyGetter reads
 * the value from the bean and prefers the map path when the view exists.
 */
package app.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.std.MapSerializer;

import java.util.Map;

/**
 * Helper class used for serializing properties indicated by an "any getter".
 *
 */
public class AnyGetterWriter
{
	protected final AnnotatedMember accessor;

	protected final BeanProperty _property;

	protected JsonSerializer valueSerializer;

	protected MapSerializer mapSerializer;

	public AnyGetterWriter(BeanProperty property, AnnotatedMember accessor, JsonSerializer valueSer)
	{
		this.accessor = accessor;
		this._property = property;
		valueSerializer = valueSer;
		// mapSerializer stays null unless the serializer is a MapSerializer, which makes
		// serializeAnyGetter use the plain path.
		if (valueSer instanceof MapSerializer)
		{
			mapSerializer = (MapSerializer) valueSer;
		}
	}

	public void configure(SerializationConfig config)
	{
		accessor.fixAccess(config.isEnabled(MapperFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
	}

	public void serializeAnyGetter(Object bean, JsonGenerator gen, SerializerProvider context)
		throws Exception
	{
		final Object value = accessor.getValue(bean);
		// A null map writes no entries.
		if (value == null)
		{
			return;
		}
		if (!(value instanceof Map))
		{
			context.reportBadDefinition(_property.getType(),
						 String.format("Value returned by 'any-getter' %s() not java.util.Map but %s", accessor.getName(), value.getClass().getName()));
		}
		// The serializer may not be a Map serializer, so fall back to the plain one
		if (mapSerializer != null)
		{
			// Writes the map's entries without any type information.
			mapSerializer.serializeWithoutTypeInfo((Map) value, gen, context);
			return;
		}
		valueSerializer.serialize(value, gen, context);
	}

	public void resolve(SerializerProvider provider) throws JsonMappingException
	{
		// Only contextual serializers get resolved. The map cast is refreshed from the result.
		if (valueSerializer instanceof ContextualSerializer)
		{
			// The contextualized result replaces the stored serializer, so later calls use it.
			valueSerializer = provider.handlePrimaryContextualization(valueSerializer, _property);
			if (valueSerializer instanceof MapSerializer)
			{
				mapSerializer = (MapSerializer) valueSerializer;
			}
		}
	}
}
