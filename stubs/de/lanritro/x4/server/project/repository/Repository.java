// Stand-in for the X4 integration server's API: a user's repository, a folder of project folders; all file work is done here.
package de.lanritro.x4.server.project.repository;

import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.ProjectType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Repository
{
    static final String DESCRIPTOR = ".x4project";

    private final String name;
    private final Path location;

    Repository(String name, Path location)
    {
        this.name = name;
        this.location = location;
    }

    public List<Project> getProjects()
    {
        List<Project> projects = new ArrayList<>();
        try (Stream<Path> folders = Files.list(location))
        {
            for (Path folder : folders.sorted().collect(Collectors.toList()))
            {
                if (Files.isRegularFile(folder.resolve(DESCRIPTOR)))
                    projects.add(project(folder));
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return projects;
    }

    public void createProject(String projectName, ProjectType type)
    {
        Path folder = location.resolve(projectName);
        change(new RepositoryPath(name, projectName, true), () ->
        {
            Files.createDirectories(location);
            Files.createDirectory(folder);
            Files.writeString(folder.resolve(DESCRIPTOR), Project.TYPE_KEY + "=" + type.name() + System.lineSeparator());
        });
    }

    public void deleteProject(String projectName)
    {
        delete(new RepositoryPath(name, projectName, true));
    }

    public InputStream read(RepositoryPath path) throws IOException
    {
        return Files.newInputStream(resolve(path));
    }

    public void write(RepositoryPath path, InputStream content, boolean append)
    {
        OpenOption[] options = append ? new OpenOption[] {StandardOpenOption.CREATE, StandardOpenOption.APPEND} : new OpenOption[0];
        change(path, () ->
        {
            try (OutputStream out = Files.newOutputStream(resolve(path), options))
            {
                content.transferTo(out);
            }
        });
    }

    public boolean exists(RepositoryPath path)
    {
        return Files.exists(resolve(path));
    }

    public void create(RepositoryPath folder)
    {
        change(folder, () -> Files.createDirectories(resolve(folder)));
    }

    public void delete(RepositoryPath path)
    {
        change(path, () ->
        {
            try (Stream<Path> paths = Files.walk(resolve(path)))
            {
                for (Path each : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
                    Files.delete(each);
            }
        });
    }

    public void move(RepositoryPath from, RepositoryPath to, boolean replaceExisting)
    {
        CopyOption[] options = replaceExisting ? new CopyOption[] {StandardCopyOption.REPLACE_EXISTING} : new CopyOption[0];
        change(to, () -> Files.move(resolve(from), resolve(to), options));
    }

    public void copy(RepositoryPath from, RepositoryPath to)
    {
        Path source = resolve(from);
        Path target = resolve(to);
        change(to, () ->
        {
            try (Stream<Path> paths = Files.walk(source))
            {
                for (Path each : paths.collect(Collectors.toList()))
                    Files.copy(each, target.resolve(source.relativize(each).toString()));
            }
        });
    }

    public List<RepositoryPath> list(RepositoryPath folder, boolean deep)
    {
        Path projectFolder = location.resolve(folder.getProject());
        Path start = resolve(folder);
        try (Stream<Path> paths = Files.walk(start, deep ? Integer.MAX_VALUE : 1))
        {
            return paths.filter(path -> !path.equals(start)).sorted()
                    .map(path -> new RepositoryPath(name, folder.getProject(), Files.isDirectory(path), projectFolder.relativize(path).toString().split("[/\\\\]")))
                    .collect(Collectors.toList());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    protected void change(RepositoryPath path, FileChange change)
    {
        try
        {
            change.run();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        Projects.getValidator().validate(path);
    }

    private Project project(Path folder) throws IOException
    {
        Properties descriptor = new Properties();
        try (InputStream in = Files.newInputStream(folder.resolve(DESCRIPTOR)))
        {
            descriptor.load(in);
        }
        String projectName = folder.getFileName().toString();
        return new Project(projectName, descriptor, () -> filesAndEmptyDirectories(projectName));
    }

    private List<RepositoryPath> filesAndEmptyDirectories(String projectName)
    {
        return list(new RepositoryPath(name, projectName, true), true).stream()
                .filter(path -> !path.isDirectory() || list(path, false).isEmpty())
                .collect(Collectors.toList());
    }

    private Path resolve(RepositoryPath path)
    {
        Path resolved = location.resolve(path.getProject());
        for (String segment : path.getSegments())
            resolved = resolved.resolve(segment);
        return resolved;
    }

    protected interface FileChange
    {
        void run() throws IOException;
    }
}
