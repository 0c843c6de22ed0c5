// Stand-in for the X4 integration server's API: a file or folder of a project of a repository.
package de.lanritro.x4.server.shared.project.beans;

import java.net.URI;
import java.net.URISyntaxException;

public class RepositoryPath
{
    private final String repository;
    private final String project;
    private final boolean directory;
    private final String[] segments;

    public RepositoryPath(String repository, String project, boolean directory, String... segments)
    {
        this.repository = repository;
        this.project = project;
        this.directory = directory;
        this.segments = segments.clone();
    }

    public String getRepository()
    {
        return repository;
    }

    public String getProject()
    {
        return project;
    }

    public boolean isDirectory()
    {
        return directory;
    }

    public String[] getSegments()
    {
        return segments.clone();
    }

    public FileType getFileType()
    {
        String name = segments.length == 0 ? "" : segments[segments.length - 1];
        return !directory && (name.endsWith(".wrf") || name.endsWith(".bpm")) ? FileType.PROCESS : FileType.OTHER;
    }

    public URI toX4dbUrl() throws URISyntaxException
    {
        return new URI("x4db", repository, "/" + project + "/" + String.join("/", segments), null, null);
    }
}
