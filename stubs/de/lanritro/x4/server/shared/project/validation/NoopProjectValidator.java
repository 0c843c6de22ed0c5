// Stand-in for the X4 integration server's API: the validator that checks nothing.
package de.lanritro.x4.server.shared.project.validation;

import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

public enum NoopProjectValidator implements ProjectValidator
{
    INSTANCE;

    @Override
    public void validate(RepositoryPath path)
    {
    }
}
