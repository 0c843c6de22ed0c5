// Stand-in for the X4 integration server's API: the repositories, the folders of the X4 Repository (x4.xstore.repositoryPath).
package de.lanritro.x4.server.project.repository;

import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RepositoryRegistry
{
    private static final RepositoryRegistry INSTANCE = new RepositoryRegistry();

    protected RepositoryRegistry()
    {
    }

    public static RepositoryRegistry getInstance()
    {
        return INSTANCE;
    }

    public Set<String> getRepositoryNames()
    {
        try (Stream<Path> folders = Files.list(root()))
        {
            return folders.filter(Files::isDirectory).map(folder -> folder.getFileName().toString()).collect(Collectors.toCollection(TreeSet::new));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public Repository getRepository(String name)
    {
        Path folder = root().resolve(name);
        if (Files.exists(folder) && !Files.isWritable(folder))
            return new AbstractReadOnlyRepository(name, folder) {};
        return new Repository(name, folder);
    }

    private Path root()
    {
        return Paths.get(X4ConfigFactory.get().getValue("x4.xstore.repositoryPath"));
    }
}
