package app.serializer;

import i2.t_2;

import java.util.Map;

import a2.j_2;
import app.serializer.i_2;
import k1.g_2;
import s1.b0_2;
import s1.d0_2;
import s1.d_2;
import s1.p_2;
import s1.r_2;

/**
 * Helper class used for serializing properties indicated by an "any getter".
 *
 */
public class AnyGetterWriter
{
	protected final j_2 accessor;

	protected final d_2 _provider;

	protected p_2 valueSerializer;

	protected t_2 mapSerializer;

	public AnyGetterWriter(d_2 serializerProvider, j_2 accessor, p_2 valueSer)
	{
		this.accessor = accessor;
		this._provider = serializerProvider;
		valueSerializer = valueSer;
		// The cast is cached so Map values go through the Map-specific write path.
		if (valueSer instanceof t_2)
		{
			mapSerializer = (t_2) valueSer;
		}
	}

	public void configure(b0_2 json)
	{
		accessor.i(json.D(r_2.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
	}

	public void serializeAnyGetter(Object bean, g_2 gen, d0_2 context)
	{
		final Object value = accessor.n(bean);
		// A null value writes nothing.
		if (value == null)
		{
			return;
		}
		if (!(value instanceof Map))
		{
			context.q(_provider.d(),
						 String.format("Value returned by 'any-getter' %s() not java.util.Map but %s", accessor.d(), value.getClass().getName()));
		}
		// The serializer may not be a Map serializer, so fall back to the plain one
		if (mapSerializer != null)
		{
			mapSerializer.P((Map) value, gen, context);
			return;
		}
		valueSerializer.f(value, gen, context);
	}

	public void resolve(d0_2 provider)
	{
		// Only i_2 serializers get resolved. The map cast is refreshed from the result.
		if (valueSerializer instanceof i_2)
		{
			valueSerializer = provider.i0(valueSerializer, _provider);
			if (valueSerializer instanceof t_2)
			{
				mapSerializer = (t_2) valueSerializer;
			}
		}
	}
}
