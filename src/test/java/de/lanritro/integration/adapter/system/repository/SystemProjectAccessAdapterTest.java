package de.lanritro.integration.adapter.system.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.server.RunnerTestBase;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The project parameter picks a project in the current user's folder; when it is empty, the
 * current project Demo is used.
 */
class SystemProjectAccessAdapterTest extends RunnerTestBase
{
    @BeforeEach
    void makeProjects() throws Exception
    {
        write("alice/Demo/in/data.txt", "demo data");
        write("alice/Other/.x4project", "ProjectType=ESB\n");
        write("alice/Other/in/data.txt", "other data");
    }

    private String run(String operation, String input, Map<String, String> parameters) throws Exception
    {
        return run(SystemProjectAccessAdapter.class, operation, input, parameters);
    }

    @Test
    void readsAndWritesInTheProjectItNamesOrTheCurrentOne() throws Exception
    {
        assertEquals("other data", run("Read", "", Map.of("project", "Other", "path", "in/data.txt")));
        // An empty project falls back to Demo, which holds other content under the same path.
        assertEquals("demo data", run("Read", "", Map.of("project", "", "path", "in/data.txt")));

        run("CreateFolder", "", Map.of("project", "Other", "path", "out"));
        assertEquals("<r/>", run("Write", "<r/>", Map.of("project", "Other", "path", "out/r.xml")));
        assertEquals("<r/>", read("alice/Other/out/r.xml"));
        run("Exists", "", Map.of("project", "Other", "path", "out/r.xml"));
        assertEquals(1, status.getStatus());
        String list = run("List", "", Map.of("project", "Other", "path", "out"));
        assertTrue(list.contains("<Entry path=\"out/r.xml\" name=\"r.xml\" isDirectory=\"false\"/>"), list);

        run("Delete", "", Map.of("project", "Other", "path", "out"));
        assertFalse(Files.exists(repository.resolve("alice/Other/out")));
        // Deleting in Other leaves the same path in Demo untouched.
        assertTrue(Files.exists(repository.resolve("alice/Demo/in/data.txt")));
    }

    @Test
    void movesAndCopiesToTheTargetProjectOrInsideTheOne() throws Exception
    {
        // Copy reads from project and writes to targetProject.
        run("Copy", "", Map.of("project", "Demo", "targetProject", "Other", "path", "in", "targetPath", "fromDemo"));
        assertEquals("demo data", read("alice/Other/fromDemo/data.txt"));
        assertEquals("demo data", read("alice/Demo/in/data.txt"));

        run("Move", "", Map.of("project", "Other", "targetProject", "Demo", "path", "in/data.txt", "targetPath", "in/other.txt"));
        assertEquals("other data", read("alice/Demo/in/other.txt"));
        assertFalse(Files.exists(repository.resolve("alice/Other/in/data.txt")));

        // Without targetProject, the move stays inside project.
        run("Move", "", Map.of("project", "Other", "path", "fromDemo", "targetPath", "kept"));
        assertEquals("demo data", read("alice/Other/kept/data.txt"));
        assertEquals(1, status.getStatus());

        // A missing targetPath is refused even when targetProject is given.
        assertEquals("target in adapter config is empty", run("Copy", "", Map.of("targetProject", "Other", "path", "in")));
        assertEquals(-1, status.getStatus());
    }
}
