// Stand-in for the X4 integration server's API: the user a call runs for (setting x4.user) and the validator of its changes.
package de.lanritro.x4.server.project.repository;

import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.x4.server.shared.project.validation.NoopProjectValidator;
import de.lanritro.x4.server.shared.project.validation.ProjectValidator;

public final class Projects
{
    private static final ThreadLocal<ProjectValidator> VALIDATOR = ThreadLocal.withInitial(() -> NoopProjectValidator.INSTANCE);

    private Projects()
    {
    }

    public static String getUserId()
    {
        return X4ConfigFactory.get().getValue("x4.user");
    }

    public static void setValidator(ProjectValidator validator)
    {
        VALIDATOR.set(validator);
    }

    static ProjectValidator getValidator()
    {
        return VALIDATOR.get();
    }
}
