// Stand-in for the X4 integration server's API: the values the designer offers for a parameter.
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AllowedPropertiesValue
{
    AllowedPropertyValue[] value();
}
