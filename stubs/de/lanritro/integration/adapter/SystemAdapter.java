// Stand-in for the X4 integration server's API: marks an adapter that the system itself uses.
package de.lanritro.integration.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SystemAdapter
{
}
