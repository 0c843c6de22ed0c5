// Stand-in for the X4 integration server's API: a configuration field that a process step fills.
package de.lanritro.integration.adapter.annotations;

import de.lanritro.integration.adapter.core.AdapterParameterDataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AdapterParameter
{
    AdapterParameterDataType dataType();

    String description();

    boolean optional();

    String displayName() default "";

    String defaultValue() default "";
}
