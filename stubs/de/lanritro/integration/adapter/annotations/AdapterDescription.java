// Stand-in for the X4 integration server's API: what the designer shows of an adapter.
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterDescription
{
    String displayName();

    String description();

    String category();

    String version();

    Class<?> configurationBeanClass() default Void.class;
}
