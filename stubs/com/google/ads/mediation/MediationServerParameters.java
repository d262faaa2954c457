// Stand-in for the AdMob mediation API (com.google.ads.mediation): the adapter's server
// parameters, filled by the host from the key/value map that the mediation server sends.
package com.google.ads.mediation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Map;

public abstract class MediationServerParameters {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Parameter {
		String name();
		boolean required() default true;
	}

	public static final class MappingException extends Exception {
		public MappingException(String message) {
			super(message);
		}
	}

	/**
	 * Sets each field annotated with Parameter to the value of its name in the map. A required
	 * parameter that the map lacks is an error.
	 */
	public void load(Map<String, String> parameters) throws MappingException {
		for (Field field : getClass().getFields()) {
			Parameter parameter = field.getAnnotation(Parameter.class);
			if (parameter == null) continue;
			String value = parameters.get(parameter.name());
			if (value == null) {
				if (parameter.required()) throw new MappingException("missing parameter " + parameter.name());
				continue;
			}
			try {
				field.set(this, value);
			} catch (IllegalAccessException e) {
				throw new MappingException(e.toString());
			}
		}
	}
}
