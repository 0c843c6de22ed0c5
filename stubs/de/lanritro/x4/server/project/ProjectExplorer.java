// Stand-in for the X4 integration server's API: one project of one repository; the repository does the file work.
package de.lanritro.x4.server.project;

import de.lanritro.x4.server.project.repository.Repository;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

public class ProjectExplorer
{
    private final String repositoryName;
    private final String projectName;

    public ProjectExplorer(String repositoryName, String projectName)
    {
        this.repositoryName = repositoryName;
        this.projectName = projectName;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public List<ProjectPath> getProjectContent()
    {
        return list(new ProjectPath(true, null), true);
    }

    public List<ProjectPath> getFolderContent(ProjectPath folder)
    {
        return list(folder, false);
    }

    public InputStream read(ProjectPath path) throws IOException
    {
        return repository().read(toRepositoryPath(path));
    }

    public void write(ProjectPath path, InputStream content)
    {
        repository().write(toRepositoryPath(path), content, false);
    }

    public void append(ProjectPath path, InputStream content)
    {
        repository().write(toRepositoryPath(path), content, true);
    }

    public boolean exists(ProjectPath path)
    {
        return repository().exists(toRepositoryPath(path));
    }

    public void create(ProjectPath folder)
    {
        repository().create(toRepositoryPath(folder));
    }

    public void delete(ProjectPath path)
    {
        repository().delete(toRepositoryPath(path));
    }

    public void move(ProjectPath from, ProjectPath to)
    {
        repository().move(toRepositoryPath(from), toRepositoryPath(to), false);
    }

    public void copy(ProjectPath from, ProjectPath to)
    {
        repository().copy(toRepositoryPath(from), toRepositoryPath(to));
    }

    private List<ProjectPath> list(ProjectPath folder, boolean deep)
    {
        return repository().list(toRepositoryPath(folder), deep).stream()
                .map(path -> new ProjectPath(path.isDirectory(), String.join("/", path.getSegments())))
                .collect(Collectors.toList());
    }

    private RepositoryPath toRepositoryPath(ProjectPath path)
    {
        return new RepositoryPath(repositoryName, projectName, path.isDirectory(), path.getProjectSegments());
    }

    private Repository repository()
    {
        return RepositoryRegistry.getInstance().getRepository(repositoryName);
    }
}
