// Stand-in for the X4 integration server's API: a repository that can't be written.
package de.lanritro.x4.server.project.repository;

import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.nio.file.Path;

public abstract class AbstractReadOnlyRepository extends Repository
{
    AbstractReadOnlyRepository(String name, Path location)
    {
        super(name, location);
    }

    @Override
    protected void change(RepositoryPath path, FileChange change)
    {
        throw new UnsupportedOperationException("repository " + path.getRepository() + " is read-only");
    }
}
