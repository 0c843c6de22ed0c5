// Stand-in for the X4 integration server's API: the icons the designer shows for an adapter.
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterIcon
{
    String icon16();

    String icon24();

    String icon32();

    String icon48();
}
