// Stand-in for the X4 integration server's API: a file or folder inside a project.
package de.lanritro.x4.server.project;

import com.google.common.base.Strings;

import java.util.Arrays;

public class ProjectPath
{
    private final boolean directory;
    private final String[] segments;

    public ProjectPath(boolean directory, String path)
    {
        this.directory = directory;
        this.segments = Arrays.stream(Strings.nullToEmpty(path).split("[/\\\\]")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    public boolean isDirectory()
    {
        return directory;
    }

    public String getFileName()
    {
        return segments.length == 0 ? "" : segments[segments.length - 1];
    }

    public String toProjectPath()
    {
        return String.join("/", segments);
    }

    public String[] getProjectSegments()
    {
        return segments.clone();
    }
}
