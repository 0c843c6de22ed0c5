// Stand-in for the X4 integration server's API: one value the designer offers for a parameter.
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AllowedPropertyValue
{
    String displayName();

    String value();
}
