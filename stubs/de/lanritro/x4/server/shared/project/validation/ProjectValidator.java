// Stand-in for the X4 integration server's API: the check a repository runs on a path it changed.
package de.lanritro.x4.server.shared.project.validation;

import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

public interface ProjectValidator
{
    void validate(RepositoryPath path);
}
