/*
 * Tests ProjectAdapter, which creates, lists and deletes the projects of the current user alice. A
 * project is a folder that holds a .x4project properties file with a ProjectType key and optional
 * other keys. Setup adds Shop, a WEBAPP project with an extra owner key, and Commons, a BPM
 * project marked Library=true. It also adds notes, a folder without a descriptor, beside the Demo
 * project from the base class. Results are checked through the List output, the status and the
 * files on disk.
 */
package de.lanritro.integration.adapter.system.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.server.RunnerTestBase;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProjectAdapterTest extends RunnerTestBase
{
    @BeforeEach
    void makeProjects() throws Exception
    {
        write("alice/Shop/.x4project", "ProjectType=WEBAPP\nowner=sales\n");
        write("alice/Shop/index.html", "<html/>");
        write("alice/Commons/.x4project", "ProjectType=BPM\nLibrary=true\n");
        write("alice/notes/readme.txt", "not a project");
    }

    @Test
    void createWritesTheDescriptorOfTheType() throws Exception
    {
        run(ProjectAdapter.class, "Create", "", Map.of("projectName", "Gateway", "projectType", "ESB"));
        assertEquals(1, status.getStatus());
        assertTrue(read("alice/Gateway/.x4project").contains("ProjectType=ESB"));
        // The new project is expected with no Properties child, so Create must write no keys
        // beyond ProjectType that List would report.
        assertTrue(run(ProjectAdapter.class, "List", "", Map.of()).contains("<Project name=\"Gateway\" type=\"ESB\"/>"));
    }

    @Test
    void listGivesTheProjectsWithTheirPropertiesButNoLibraries() throws Exception
    {
        String all = run(ProjectAdapter.class, "List", "", Map.of());
        // Demo's descriptor from the base class has only ProjectType, so its element is empty.
        assertTrue(all.contains("<Project name=\"Demo\" type=\"BPM\"/>"), all);
        // Keys other than ProjectType are listed as Property elements, while ProjectType itself
        // becomes the type attribute.
        assertTrue(all.contains("<Project name=\"Shop\" type=\"WEBAPP\"><Properties><Property key=\"owner\" value=\"sales\"/></Properties></Project>"), all);
        // Commons is left out because Library is true, and notes because it has no .x4project
        // file.
        assertFalse(all.contains("Commons") || all.contains("notes"), all);

        String webApps = run(ProjectAdapter.class, "List", "", Map.of("projectType", "WEBAPP"));
        // Only projects whose ProjectType equals the projectType parameter are listed.
        assertTrue(webApps.contains("name=\"Shop\"") && !webApps.contains("name=\"Demo\""), webApps);
    }

    @Test
    void deleteRemovesTheProjectWithItsContent() throws Exception
    {
        run(ProjectAdapter.class, "Delete", "", Map.of("projectName", "Shop"));
        assertEquals(1, status.getStatus());
        // Shop still holds index.html, so Delete must remove the folder with its content.
        assertFalse(Files.exists(repository.resolve("alice/Shop")));
    }

    @Test
    void createWithAnUnknownTypeIsAnError() throws Exception
    {
        // An unknown project type makes Create fail with an IllegalArgumentException, reported as
        // an Exception document.
        String error = run(ProjectAdapter.class, "Create", "", Map.of("projectName", "X", "projectType", "GAME"));
        assertTrue(error.contains("<Class>java.lang.IllegalArgumentException</Class>"), error);
        assertEquals(-1, status.getStatus());
        // The failure happens before anything is written, so no folder is left behind for X.
        assertFalse(Files.exists(repository.resolve("alice/X")));
    }
}
