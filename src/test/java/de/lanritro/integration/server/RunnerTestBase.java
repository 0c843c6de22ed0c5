/*
 * Each test gets a fresh @TempDir as its repository root. The repository path, the user and the
 * project reach the code under test as system properties, which X4ConfigFactory reads. run builds
 * a new Status and a text input document and calls Runner.run with the adapter's class name. It
 * returns the output as UTF-8 text and keeps the status in a field for the test to check. write
 * and read take paths relative to the repository root.
 */
package de.lanritro.integration.server;

import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs adapters as the server does, through Runner.run, on a repository folder made for each test:
 * user alice, current project Demo.
 */
public abstract class RunnerTestBase
{
    /**
     * JUnit creates a new temporary folder for each test and removes it afterwards.
     */
    @TempDir
    protected Path repository;
    /**
     * Replaced by every call to run, so it holds only the status of the latest call, and it is
     * null before the first one.
     */
    protected Status status;

    @BeforeEach
    void makeRepository() throws IOException
    {
        // Set again before every test because the temp folder differs each time. X4ConfigFactory
        // reads system properties on every lookup, so the new values take effect.
        System.setProperty("x4.xstore.repositoryPath", repository.toString());
        System.setProperty("x4.user", "alice");
        System.setProperty("x4.project", "Demo");
        // Makes Demo a BPM project with no other keys, which is what ProjectAdapterTest expects
        // when it lists Demo as an empty Project element.
        write("alice/Demo/.x4project", "ProjectType=BPM\n");
    }

    protected String run(Class<?> adapter, String operation, String input, Map<String, String> parameters) throws Exception
    {
        // A new Status starts at 1, so a -1 after the call can only come from this run.
        status = new Status();
        X4Document output = Runner.run(adapter.getName(), operation, parameters,
                X4DocumentFactory.createX4Document(input, "UTF-8", "text/plain"), status);
        // Reads the whole output at once. X4DocumentFactory encodes XML output as UTF-8, so
        // decoding with the same charset keeps the text intact.
        return new String(output.getAsInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    protected Path write(String path, String content) throws IOException
    {
        Path file = repository.resolve(path);
        // Creates missing parent folders, so a test can write a deep path in one call.
        Files.createDirectories(file.getParent());
        // Files.writeString replaces an existing file. Tests can therefore overwrite the
        // .x4project written by makeRepository or by setup.
        return Files.writeString(file, content);
    }

    protected String read(String path) throws IOException
    {
        return Files.readString(repository.resolve(path));
    }
}
