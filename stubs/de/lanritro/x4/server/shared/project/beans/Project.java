// Stand-in for the X4 integration server's API: a project as its descriptor file describes it.
package de.lanritro.x4.server.shared.project.beans;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Supplier;

public class Project
{
    public static final String TYPE_KEY = "ProjectType";
    public static final String LIBRARY_KEY = "Library";

    private final String name;
    private final ProjectType projectType;
    private final boolean library;
    private final ProjectProperties projectProperties;
    private final Supplier<List<RepositoryPath>> files;

    public Project(String name, Properties descriptor, Supplier<List<RepositoryPath>> files)
    {
        this.name = name;
        this.projectType = ProjectType.valueOf(descriptor.getProperty(TYPE_KEY));
        this.library = Boolean.parseBoolean(descriptor.getProperty(LIBRARY_KEY));
        Map<String, String> further = new TreeMap<>();
        descriptor.stringPropertyNames().forEach(key -> further.put(key, descriptor.getProperty(key)));
        further.keySet().removeAll(List.of(TYPE_KEY, LIBRARY_KEY));
        this.projectProperties = new ProjectProperties(further);
        this.files = files;
    }

    public String getName()
    {
        return name;
    }

    public ProjectType getProjectType()
    {
        return projectType;
    }

    public boolean isLibrary()
    {
        return library;
    }

    public ProjectProperties getProjectProperties()
    {
        return projectProperties;
    }

    public List<RepositoryPath> getAllFilesAndEmptyDirectories()
    {
        return files.get();
    }
}
